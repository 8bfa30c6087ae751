/*
 * Retrofit service with one GET to searchJSON, sending search text, row limit and username as
 * query parameters, answered as Lem_APIRes.
 */
package com.android.gpsnavigation.networking

import com.example.liveearthmaps.models.Lem_APIRes
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface Lem_API_Interface {
    @GET("searchJSON")
    fun getWord(
            @Query("q") searchWord: String,
            @Query("maxRows") maxRows: String,
            @Query("username") username: String
    ): Call<Lem_APIRes>
}
