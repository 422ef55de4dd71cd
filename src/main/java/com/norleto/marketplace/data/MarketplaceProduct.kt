/*
 * Holds one product's id and name, an optional description and image URL, and a price that is 0.0
 * when none is given.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class MarketplaceProduct(
    val id: Long,
    val name: String,
    val description: String? = null,
    val price: Double = 0.0,
    @SerializedName("image_url") val imageUrl: String? = null,
)
