/*
 * Renders a connection error entry for a lazy list whose action sets the shared showServerDialog
 * flag to true, so whatever observes that state can react.
 */
package com.norleto.marketplace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConnectionErrorItem(
    private val message: String,
    private val showServerDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ConnectionError(message) {
            showServerDialog.value = true
        }
    }

}
