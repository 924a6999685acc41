// Stand-in for the Gson pieces the app names: a JSON value, the reader of a value as a requested
// class, its parse exception, and the two context interfaces. The real Gson keeps the tree type
// adapter's Gson package-private, so the app's code cannot build against it.
package com.google.gson

import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.reflect.TypeToken

/** A JSON value: a String, a Number, a Boolean, or null. */
class JsonElement(val value: Any?)

class JsonParseException(message: String) : RuntimeException(message)

interface JsonDeserializationContext

interface JsonSerializationContext

class Gson {
    /** The value under [reader] as the token's class: String, Int, Long, Double or Boolean. */
    fun fromJson(reader: JsonTreeReader, token: TypeToken<*>): Any? {
        val value = reader.tree.value ?: return null
        // Classes other than these five throw here, whereas Gson builds them by reflection.
        return when (token.rawType) {
            String::class.java -> value.toString()
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType ->
                value as? Boolean ?: value.toString().toBooleanStrictOrNull() ?: throw JsonParseException("Expected a boolean but was $value")
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> number(value).toInt()
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> number(value).toLong()
            Double::class.javaObjectType, Double::class.javaPrimitiveType -> number(value).toDouble()
            else -> throw JsonParseException("Cannot read ${token.rawType} from JSON")
        }
    }

    private fun number(value: Any): Number =
        value as? Number ?: value.toString().toBigDecimalOrNull() ?: throw JsonParseException("Expected a number but was $value")
}
