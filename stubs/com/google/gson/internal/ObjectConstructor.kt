// Stand-in for Gson's object constructor.
package com.google.gson.internal

interface ObjectConstructor<T> {
    fun construct(): T
}
