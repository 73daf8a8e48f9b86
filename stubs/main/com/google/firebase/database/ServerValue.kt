/*
 * Stand-in for com.google.firebase.database.ServerValue (firebase-database, not served by the
 * registry).
 */
package com.google.firebase.database

/**
 * Only TIMESTAMP; the library's ServerValue also has increment().
 */
object ServerValue {
    /** A placeholder that a write replaces with its time in milliseconds. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
