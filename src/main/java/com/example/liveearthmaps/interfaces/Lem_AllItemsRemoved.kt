/*
 * A single no-argument callback for when every item has been removed.
 */
package com.example.liveearthmaps.interfaces

interface Lem_AllItemsRemoved {
    fun onAllItemsRemovedListener()
}
