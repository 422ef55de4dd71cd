/*
 * Pairs a list of MarketplaceCompany entries with a MarketplaceMeta total; both are empty when not
 * given.
 */
package com.norleto.marketplace.data

data class MarketplaceResponse(
    val data: List<MarketplaceCompany> = emptyList(),
    val meta: MarketplaceMeta = MarketplaceMeta(),
)
