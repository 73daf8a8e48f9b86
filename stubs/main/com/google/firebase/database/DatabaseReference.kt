/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served by
 * the registry): a path in one in-memory database. Writes apply at once; their Tasks (the real
 * com.google.android.gms.tasks.Task, so kotlinx.coroutines.tasks.await works) are already complete.
 */
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    /** The last part of the path; null at the root. */
    val key: String?
        get() = path.lastOrNull()

    /**
     * No path check; the library throws DatabaseException on '.', '#', '$', '[' or ']'.
     */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + MemoryTree.splitPath(pathString))

    /** A child under a new key that sorts after every key pushed before it. */
    fun push(): DatabaseReference = DatabaseReference(database, path + MemoryTree.nextPushKey())

    /**
     * Replaces the value here. Maps, lists, strings, numbers, booleans and objects (stored as
     * Gson writes them); null removes it; ServerValue.TIMESTAMP becomes the time of the write.
     */
    fun setValue(value: Any?): Task<Void> {
        database.tree.set(path, value)
        return Tasks.forResult<Void>(null)
    }

    /** Sets only the given children (keys may be relative paths); the others stay. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        database.tree.update(path, update)
        return Tasks.forResult<Void>(null)
    }

    /**
     * Reads the tree at once and never fails, unlike the library's get(), which asks the server.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(key, database.tree.read(path)))

    /**
     * The listener gets the current value, then the new value after each change at or under this
     * path, on the main thread.
     */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.tree.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.tree.removeListener(path, listener)
    }
}
