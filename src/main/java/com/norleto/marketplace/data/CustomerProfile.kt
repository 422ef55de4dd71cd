/*
 * Customer account data returned at login; phone may be absent.
 */
package com.norleto.marketplace.data

data class CustomerProfile(
    val id: Long,
    val name: String,
    val email: String,
    val phone: String? = null,
)
