// Stand-in for Gson's type token (renamed in a shrunk build).
package typetokens

class TypeToken<T>(val rawType: Class<*>?)
