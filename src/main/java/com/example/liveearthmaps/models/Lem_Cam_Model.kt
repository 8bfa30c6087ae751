/*
 * Immutable holder for a camera's name, MJPEG stream URL, country and city.
 */
package com.example.liveearthmaps.models

class Lem_Cam_Model (val cam_name:String,val url_mjpeg:String,val cam_country:String,val cam_city:String)
