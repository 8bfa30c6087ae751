/*
 * Two no-argument callbacks: one for success and one for failure.
 */
package com.example.liveearthmaps.interfaces

interface AdsDataLoadedListener {
    fun onSuccess()
    fun onFailure()
}
