package com.example.liveearthmaps.utils

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class Lem_MyLocation {

    private val handler = Handler(Looper.getMainLooper())
    private var locationManager: LocationManager? = null
    private var locationResult: LocationResult? = null
    private var gpsEnabled = false
    private var networkEnabled = false

    // The first fix from either provider wins; the other provider is then stopped.
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            deliver(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    // With no fix in time, the last known one (GPS first) or null is handed over.
    private val timeout = Runnable {
        deliver(
            lastKnown(LocationManager.GPS_PROVIDER, gpsEnabled)
                ?: lastKnown(LocationManager.NETWORK_PROVIDER, networkEnabled)
        )
    }

    /**
     * Asks the enabled providers for a fix and hands it to result.gotLocation on the main thread.
     * Returns false, after handing over null, when no provider is enabled or allowed.
     */
    fun getLocation(context: Context, result: LocationResult): Boolean {
        stop()
        locationResult = result
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        gpsEnabled = request(manager, LocationManager.GPS_PROVIDER)
        networkEnabled = request(manager, LocationManager.NETWORK_PROVIDER)
        if (!gpsEnabled && !networkEnabled) {
            deliver(null)
            return false
        }
        handler.postDelayed(timeout, TIMEOUT_MS)
        return true
    }

    private fun request(manager: LocationManager, provider: String): Boolean {
        return try {
            if (!manager.isProviderEnabled(provider)) return false
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            true
        } catch (e: SecurityException) {
            // Location permission was not granted.
            false
        } catch (e: IllegalArgumentException) {
            // The device has no such provider.
            false
        }
    }

    private fun lastKnown(provider: String, enabled: Boolean): Location? {
        if (!enabled) return null
        return try {
            locationManager?.getLastKnownLocation(provider)
        } catch (e: SecurityException) {
            null
        }
    }

    private fun deliver(location: Location?) {
        val result = locationResult ?: return
        stop()
        result.gotLocation(location)
    }

    // Removes the updates and the timeout, and forgets the pending result so it is called once.
    private fun stop() {
        handler.removeCallbacks(timeout)
        locationManager?.removeUpdates(listener)
        locationResult = null
    }

    abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    companion object {
        private const val TIMEOUT_MS = 20000L
    }
}
