/*
 * Immutable camera entry with name, country, an Int thumbnail and a favorite flag.
 */
package com.example.liveearthmaps.models

class Lem_Cam_Model_Old (val camName:String,val camCountry:String, val camThumb:Int, val camIsFavorite:Boolean)
