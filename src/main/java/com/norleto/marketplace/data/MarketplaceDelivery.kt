/*
 * Gson fills a zone count and an optional minimum fee from the JSON keys zones_count and
 * minimum_fee.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class MarketplaceDelivery(
    @SerializedName("zones_count") val zonesCount: Int = 0,
    @SerializedName("minimum_fee") val minimumFee: Double? = null,
)
