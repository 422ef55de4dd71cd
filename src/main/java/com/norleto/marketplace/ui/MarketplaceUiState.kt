/*
 * Holds marketplace listing state as one immutable value, built with defaults for an empty, idle
 * state.
 */
package com.norleto.marketplace.ui

import com.norleto.marketplace.data.CustomerProfile
import com.norleto.marketplace.data.MarketplaceCompany

/**
 * As a data class, copy can change single fields while keeping the rest.
 */
data class MarketplaceUiState(
    val data: List<MarketplaceCompany> = emptyList(),
    val customer: CustomerProfile? = null,
    val hasSession: Boolean = false,
    val apiBaseUrl: String = "",
    val total: Int = 0,
    val loading: Boolean = false,
    val error: String? = null,
)
