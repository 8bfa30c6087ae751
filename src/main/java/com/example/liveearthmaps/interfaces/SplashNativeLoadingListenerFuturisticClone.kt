/*
 * Two no-argument callbacks, one for a load and one for a failed load.
 */
package com.example.liveearthmaps.interfaces

interface SplashNativeLoadingListenerFuturisticClone {
    fun onNativeLoaded()
    fun onNativeFailedToLoad()
}
