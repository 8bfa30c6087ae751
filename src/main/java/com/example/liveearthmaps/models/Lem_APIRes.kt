/*
 * Gson mapping for a JSON place search response: a total result count plus a list of place
 * entries, each with country and admin codes, names, feature codes, population and coordinates.
 * Every property is nullable and starts as null, so a key missing from the JSON stays null and
 * readers must check each value before use.
 */
package com.example.liveearthmaps.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Lem_APIRes  {
    @SerializedName("totalResultsCount")
    @Expose
    var totalResultsCount: Int? = null

    @SerializedName("geonames")
    @Expose
    var geonames: List<Geoname>? = null


    inner class Geoname {
        @SerializedName("countryCode")
        @Expose
        var countryCode: String? = null

        @SerializedName("adminCodes1")
        @Expose
        var adminCodes1: AdminCodes1? = null

        @SerializedName("countryName")
        @Expose
        var countryName: String? = null

        @SerializedName("fcl")
        @Expose
        var fcl: String? = null

        @SerializedName("adminName1")
        @Expose
        var adminName1: String? = null

        @SerializedName("countryId")
        @Expose
        var countryId: String? = null

        @SerializedName("adminCode1")
        @Expose
        var adminCode1: String? = null

        /**
         * Coordinates arrive as strings, such as "12.5", so callers must convert them before using
         * them as numbers.
         */
        @SerializedName("lng")
        @Expose
        var lng: String? = null

        @SerializedName("geonameId")
        @Expose
        var geonameId: Int? = null

        @SerializedName("toponymName")
        @Expose
        var toponymName: String? = null

        @SerializedName("population")
        @Expose
        var population: Int? = null

        @SerializedName("fcode")
        @Expose
        var fcode: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("fclName")
        @Expose
        var fclName: String? = null

        @SerializedName("fcodeName")
        @Expose
        var fcodeName: String? = null

        @SerializedName("lat")
        @Expose
        var lat: String? = null

    }

    inner class AdminCodes1 {

        /**
         * The Kotlin name differs from the JSON key "ISO3166_2"; only the annotation links the
         * two, so it must stay if the property is renamed.
         */
        @SerializedName("ISO3166_2")
        @Expose
        var isO31662: String? = null

    }
}
