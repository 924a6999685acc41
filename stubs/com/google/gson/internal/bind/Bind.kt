// Stand-in for Gson's tree type adapter and its reader over a JSON value (names of a shrunk build).
package com.google.gson.internal.bind

import com.google.gson.j
import com.google.gson.o_2

class TreeTypeAdapter<T>(@JvmField val c: j)

class d_2(val tree: o_2)
