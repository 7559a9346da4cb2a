// Stand-in for the analytics SDK's GeoLocation, which can't be had.
package com.moe.pushlibrary.models

data class GeoLocation(val latitude: Double, val longitude: Double)
