// Stand-in for firebase-common-ktx's Firebase object (the served 20.3.3 needs firebase-common 20.3.3,
// not the 20.0.0 that firebase-messaging 22.0.0 is built on): the receiver of the Firebase.* extensions.
package com.google.firebase.ktx

object Firebase
