/*
 * A single callback that passes the chosen place name as a string.
 */
package com.example.liveearthmaps.interfaces

interface Lem_OnPlaceNameSelected {
    fun onPlaceSelectedListener(place:String)
}
