/*
 * Moshi-mapped event row: app id, event name and integer value.
 */
package com.fenvaro.promotion.statistics.po

import com.squareup.moshi.Json

data class QueryEvent(
    @Json(name = "app_id") val appId: String,
    @Json(name = "ev_total") val eventName:String,
    @Json(name = "val") val value:Int,
)
