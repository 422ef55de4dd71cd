/*
 * Builds the Retrofit client for MarketplaceApi. Retrofit resolves every call against a fixed
 * placeholder base. An OkHttp interceptor then re-targets each request to the base URL held in
 * SessionStore and attaches JSON and auth headers. The logging interceptor is added after it, so
 * it sees the rewritten request. Logging is on only in debug builds.
 */
package com.norleto.marketplace.data

import android.content.Context
import com.norleto.marketplace.BuildConfig
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    fun create(context: Context): MarketplaceApi {
        val store = SessionStore(context)
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            // Redirects each request to the stored base URL and adds the bearer token when present.
            .addInterceptor { chain ->
                val original = chain.request()
                val base = store.apiBaseUrl.toHttpUrlOrNull()
                // For example, "/api/v1/customer/login" becomes "customer/login", so the path
                // resolves under the stored base. That base needs a trailing slash, or its last
                // segment is replaced.
                val relativePath = original.url.encodedPath.removePrefix("/api/v1/")
                val configuredUrl = base?.resolve(relativePath)?.newBuilder()
                    ?.encodedQuery(original.url.encodedQuery)
                    ?.build()
                val request = original.newBuilder().apply {
                    // If the stored base URL does not parse, the request keeps its placeholder
                    // URL.
                    configuredUrl?.let { url(it) }
                    addHeader("Accept", "application/json")
                    store.token?.takeIf { it.isNotBlank() }?.let {
                        addHeader("Authorization", "Bearer $it")
                    }
                }.build()
                chain.proceed(request)
            }
            .addInterceptor(logging)
            .build()
        // This host is only a resolution root, and the interceptor above swaps it out per request.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://placeholder.example/api/v1/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(MarketplaceApi::class.java)
    }
}
