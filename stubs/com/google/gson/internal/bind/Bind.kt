// Stand-in for Gson's tree type adapter and its reader over a JSON value.
package com.google.gson.internal.bind

import com.google.gson.Gson
import com.google.gson.JsonElement

class TreeTypeAdapter<T>(@JvmField val gson: Gson)

class JsonTreeReader(val tree: JsonElement)
