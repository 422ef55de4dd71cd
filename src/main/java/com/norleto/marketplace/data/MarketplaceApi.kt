/*
 * Retrofit endpoints for the public marketplace listing and customer login and logout. The paths
 * are relative to the client's base URL, which ApiClient rewrites.
 */
package com.norleto.marketplace.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MarketplaceApi {
    /**
     * Retrofit leaves out any filter passed as null, so calling it with no arguments lists
     * everything.
     */
    @GET("public/marketplace")
    suspend fun marketplace(
        @Query("q") query: String? = null,
        @Query("city") city: String? = null,
        @Query("state") state: String? = null,
        @Query("segment") segment: String? = null,
    ): Response<MarketplaceResponse>

    @POST("customer/login")
    suspend fun login(
        @Body request: CustomerLoginRequest,
    ): Response<CustomerAuthResponse>

    @POST("customer/logout")
    suspend fun logout(): Response<Unit>
}
