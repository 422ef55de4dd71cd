/*
 * Carries an optional status label, which Gson reads from the status_label key.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class OperationStatus(
    @SerializedName("status_label") val statusLabel: String? = null,
)
