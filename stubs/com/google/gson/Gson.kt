// Stand-in for the Gson pieces a shrunk build names: a JSON value (o_2), the reader of a value as a
// requested class (j), its parse exception (p), and two marker interfaces (m_2, u_2).
package com.google.gson

import com.google.gson.internal.bind.d_2
import typetokens.TypeToken

/** A JSON value: a String, a Number, a Boolean, or null. */
class o_2(val value: Any?)

class p(message: String) : RuntimeException(message)

interface m_2

interface u_2

class j {
    /** The value under [reader] as the token's class: String, Int, Long, Double or Boolean. */
    fun b(reader: d_2, token: TypeToken<*>): Any? {
        val value = reader.tree.value ?: return null
        return when (token.rawType) {
            String::class.java -> value.toString()
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType ->
                value as? Boolean ?: value.toString().toBooleanStrictOrNull() ?: throw p("Expected a boolean but was $value")
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> number(value).toInt()
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> number(value).toLong()
            Double::class.javaObjectType, Double::class.javaPrimitiveType -> number(value).toDouble()
            else -> throw p("Cannot read ${token.rawType} from JSON")
        }
    }

    private fun number(value: Any): Number =
        value as? Number ?: value.toString().toBigDecimalOrNull() ?: throw p("Expected a number but was $value")
}
