/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served by
 * the registry). Each database URL names one in-memory tree (MemoryTree), shared by the whole
 * process. Only the members the app calls.
 */
package com.google.firebase.database

class FirebaseDatabase private constructor(internal val tree: MemoryTree) {
    /** The root of this database. */
    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference =
        DatabaseReference(this, MemoryTree.splitPath(path))

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        /** The same instance for the same URL, with or without a trailing slash. */
        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase = synchronized(instances) {
            // Any string is accepted as a URL and no FirebaseApp is needed; the library's
            // getInstance throws without an initialized default app.
            instances.getOrPut(url.trimEnd('/')) { FirebaseDatabase(MemoryTree()) }
        }
    }
}
