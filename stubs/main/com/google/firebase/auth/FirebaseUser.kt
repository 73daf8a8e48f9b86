/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served by the registry):
 * the anonymous user of the FirebaseAuth stand-in.
 */
package com.google.firebase.auth

/**
 * No members, not even getUid(), which the library's FirebaseUser has.
 */
class FirebaseUser internal constructor()
