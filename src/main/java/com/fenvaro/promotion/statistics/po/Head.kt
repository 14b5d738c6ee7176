package com.fenvaro.promotion.statistics.po

import com.squareup.moshi.Json

/**
 * The result code of a statistics query.
 */
data class Head(
    @Json(name = "code") val code: Int,
)
