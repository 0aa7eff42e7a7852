// Stands in for com.google.firebase:firebase-common (the Firebase entry object): a local stand-in, not the Firebase library.
package com.google.firebase

/** Receiver for the per-product extensions such as Firebase.analytics. */
object Firebase
