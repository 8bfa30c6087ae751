/*
 * Holds short ad-source codes, key names matching their own identifiers, and mutable per-placement
 * settings that start from those codes and can be reassigned at runtime through this shared
 * singleton.
 */
package com.example.liveearthmaps.utils

object RemoteKeys {

    val admob = "am"
    val admobHctr = "am_hctr"
    val admobLctr = "am_lctr"

    val admob_interstitial_loading_bid_id = "admob_interstitial_loading_bid_id"
    val admob_interstitial_inner_bid_id = "admob_interstitial_inner_bid_id"
    val admob_native_loading_bid_id = "admob_native_loading_bid_id"
    val admob_native_inner_bid_id = "admob_native_inner_bid_id"

    /**
     * Stored as a string, so any reader must parse it before using it as a number.
     */
    var splash_loading="7000"
    var splash_inter_bid=admob
    var live_earth_cam_front_inter_bid= admob
    var live_earth_map_front_inter_bid= admob
    var route_finder_front_inter_bid=admob
    var voice_navigation_front_inter_bid=admob
    var saved_location_front_inter_bid=admob
    var share_location_front_inter_bid=admob
    var compass_front_inter_bid=admob
    var weather_update_front_inter_bid=admob
    var splash_native_bid= admob
    /**
     * Unlike the other bid settings, this one starts at admobLctr rather than admob.
     */
    var dashboard_native_bid= admobLctr
    var splash_native_ad_layout_size="full"
}
