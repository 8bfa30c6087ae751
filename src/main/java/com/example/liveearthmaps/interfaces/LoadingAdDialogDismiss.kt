package com.example.liveearthmaps.interfaces

/**
 * Called when the "Loading Ad..." dialog has gone, so the ad can be shown.
 */
interface LoadingAdDialogDismiss {
    fun onDismiss()
}
