/*
 * Shared string keys in four pairs, each base key with a "_p" variant.
 */
package com.example.liveearthmaps.utils

object Constants {
        val  AD=  "ad"
        val  HAD=  "had"
        val  FB=  "fb"
        val  HFB=  "hfb"
        val AD_P = "ad_p"
        val HAD_P = "had_p"
        val FB_P = "fb_p"
        val HFB_P ="hfb_p"
}
