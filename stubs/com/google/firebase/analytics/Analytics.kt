// Stands in for com.google.firebase:firebase-analytics (the Firebase.analytics extension): a local stand-in, not the Firebase library.
package com.google.firebase.analytics

import com.google.firebase.Firebase

/** The process-wide analytics instance, as the library's extension gives it. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance()
