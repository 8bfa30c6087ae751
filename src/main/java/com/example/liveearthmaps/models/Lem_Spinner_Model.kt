/*
 * Mutable holder for a type label plus image and category Ints.
 */
package com.example.liveearthmaps.models

class Lem_Spinner_Model(type:String, img:Int,category:Int) {
    var type:String=type
    var img:Int=img
    var category:Int=category
}
