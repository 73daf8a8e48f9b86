/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served by the
 * registry): the value of one path of the in-memory database at the time it was read.
 */
package com.google.firebase.database

class DataSnapshot internal constructor(
    private val key: String?,
    private val node: Any?
) {
    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot {
        val parts = MemoryTree.splitPath(path)
        return DataSnapshot(parts.lastOrNull() ?: key, MemoryTree.nodeAt(node, parts))
    }

    /** The direct children, in key order (list indexes first). */
    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    /** Map, List, String, Long, Double or Boolean; null when nothing is here. */
    val value: Any?
        get() = MemoryTree.toPlain(node)

    /**
     * The value as [valueType], mapped by Gson (so the app's classes read back what setValue
     * stored from them); null when nothing is here. Throws when the value doesn't fit the type.
     */
    fun <T> getValue(valueType: Class<T>): T? =
        if (node == null) null else MemoryTree.gson.fromJson(MemoryTree.toJson(node), valueType)
}
