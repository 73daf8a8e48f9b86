/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served by the
 * registry). The in-memory database has no access rules and no network, so it never cancels a
 * listener and creates no error; the type exists for ValueEventListener.onCancelled.
 */
package com.google.firebase.database

/**
 * Lacks the library's getCode(), getMessage() and toException().
 */
class DatabaseError internal constructor()
