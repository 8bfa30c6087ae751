package com.example.liveearthmaps.utils

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.preference.PowerPreference

class Lem_MyApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // SharePref gets the application context in onCreate, which runs before any activity is
        // created.
        MultiDex.install(this)
        SharePref.getInstance().setContext(this)
        PowerPreference.init(this)
        // Hosts that install no manifest providers (FirebaseInitProvider) still get Firebase; where
        // the provider ran, this returns the app it made.
        FirebaseApp.initializeApp(this)

    }

    init {
        // instance is set at construction, so it is available even before onCreate.
        instance = this
    }

    companion object {
        private var instance: Lem_MyApplication? = null
        /**
         * Throws if it is called before the application object exists.
         */
        fun applicationContext(): Lem_MyApplication {
            return instance!!
        }
    }
}
