package com.android.gpsnavigation.networking

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit for Lem_API_Interface. The GeoNames address is a setting: the system property
 * "geonames.base.url", else the public host.
 */
object Lem_API_Client {
    private const val DEFAULT_BASE_URL = "http://api.geonames.org/"

    private var retrofit: Retrofit? = null
    private var builtFor: String? = null

    // Rebuilt only when the setting changes, so a changed address takes effect on the next call.
    val client: Retrofit
        @Synchronized get() {
            val baseUrl = System.getProperty("geonames.base.url", DEFAULT_BASE_URL)
            if (retrofit == null || baseUrl != builtFor) {
                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they come on the main thread as on a phone.
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
                builtFor = baseUrl
            }
            return retrofit!!
        }
}
