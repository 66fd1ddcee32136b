// Stand-in for firebase-messaging-ktx (not served): Firebase.messaging, the default app's
// FirebaseMessaging (from the served firebase-messaging).
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
