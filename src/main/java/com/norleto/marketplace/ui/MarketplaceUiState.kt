package com.norleto.marketplace.ui

import com.norleto.marketplace.data.CustomerProfile
import com.norleto.marketplace.data.MarketplaceCompany

/**
 * Defaults form the starting state: no session, no customer, nothing loaded, no error.
 */
data class MarketplaceUiState(
    val companies: List<MarketplaceCompany> = emptyList(),
    val customer: CustomerProfile? = null,
    val hasSession: Boolean = false,
    val host: String = "",
    val totalCompanies: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null,
)
