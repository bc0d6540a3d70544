/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common, not served here):
 * only the members the app calls. It keeps the default app for the process so
 * FirebaseRemoteConfig.getInstance can reach the application context.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        @Volatile
        private var defaultApp: FirebaseApp? = null

        /** Creates the default app once; later calls return the same one. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(this) {
            defaultApp ?: FirebaseApp(context.applicationContext ?: context).also { defaultApp = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = defaultApp
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.")
    }
}
