/*
 * Gson body for customer login, with a fixed default device name.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class CustomerLoginRequest(
    val email: String,
    val password: String,
    @SerializedName("device_name") val deviceName: String = "android-customer",
)
