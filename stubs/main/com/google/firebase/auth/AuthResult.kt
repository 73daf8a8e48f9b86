/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served by the registry):
 * the result of FirebaseAuth.signInAnonymously.
 */
package com.google.firebase.auth

/**
 * No members; the library's AuthResult is an interface offering getUser().
 */
class AuthResult internal constructor()
