/*
 * Gson model of a successful customer login: token plus profile.
 */
package com.norleto.marketplace.data

import com.google.gson.annotations.SerializedName

data class CustomerAuthResponse(
    @SerializedName("access_token") val accessToken: String,
    val customer: CustomerProfile,
)
