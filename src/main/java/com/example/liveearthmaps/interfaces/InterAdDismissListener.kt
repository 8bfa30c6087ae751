/*
 * A single no-argument callback that callers fire to report a dismissal.
 */
package com.example.liveearthmaps.interfaces

interface InterAdDismissListener {
    fun onInterAdDismissed()
}
