// Stand-in for Gson's type token.
package com.google.gson.reflect

class TypeToken<T>(val rawType: Class<*>?)
