/*
 * Gson model of one company in a marketplace listing. It maps snake_case JSON keys onto camelCase
 * properties. Its nested operation status, delivery settings and featured products come as
 * separate types.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class MarketplaceCompany(
    val id: Long,
    val slug: String,
    val name: String,
    val city: String? = null,
    val state: String? = null,
    val segment: String = "food",
    val status: String = "active",
    @SerializedName("web_catalog_url") val webCatalogUrl: String? = null,
    @SerializedName("accepting_orders") val acceptingOrders: Boolean = false,
    @SerializedName("products_count") val productsCount: Int = 0,
    @SerializedName("operation_status") val operationStatus: OperationStatus? = null,
    val delivery: MarketplaceDelivery? = null,
    @SerializedName("featured_products") val featuredProducts: List<MarketplaceProduct> = emptyList(),
)
