/*
 * Opens a company's catalog by storing the company name paired with a catalog URL in shared state
 * for an observer to display.
 */
package com.norleto.marketplace.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norleto.marketplace.data.MarketplaceCompany
import com.norleto.marketplace.data.ServerUrl

internal class OpenCatalogAction(
    private val company: MarketplaceCompany,
    private val uiState: State<MarketplaceUiState>,
    private val openCatalog: MutableState<Pair<String, String>?>
) : () -> Unit {

    /**
     * Uses the company's own web catalog URL first, or else builds one from the current API base
     * URL and the slug. If both are null, the state is left unchanged.
     */
    override fun invoke() {
        (company.webCatalogUrl ?: ServerUrl.publicCatalogUrl(uiState.value.apiBaseUrl, company.slug))?.let {
            openCatalog.value = company.name to it
        }
    }

}
