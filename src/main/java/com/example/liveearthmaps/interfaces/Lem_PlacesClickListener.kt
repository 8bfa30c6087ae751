/*
 * Click callback that gets the clicked view, which may be null, and its position.
 */
package com.example.liveearthmaps.interfaces

import android.view.View

interface Lem_PlacesClickListener {
    fun onClick(view: View?, position: Int)
}
