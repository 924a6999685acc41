/*
 * Pairs an untyped list of records with an optional string tag.
 */
package app.sync

import java.util.ArrayList

class RecordBatch(
    val records: ArrayList<*>,
    val tag: String?
)
