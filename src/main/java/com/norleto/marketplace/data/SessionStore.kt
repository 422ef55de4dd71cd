/*
 * Keeps the access token and the API base URL in private SharedPreferences and writes changes in
 * the background with apply.
 */
package com.norleto.marketplace.data

import android.content.Context

class SessionStore(context: Context) {
    private val preferences = context.getSharedPreferences("marketplace_session", Context.MODE_PRIVATE)

    var token: String?
        get() = preferences.getString("access_token", null)
        set(value) {
            preferences.edit()
                .apply { if (value.isNullOrBlank()) remove("access_token") else putString("access_token", value) }
                .apply()
        }

    var apiBaseUrl: String
        get() {
            val raw = preferences.getString("api_base_url", "https://server.example/api/v1/")
            // The setter stores the value as given, and the getter normalizes it on each read; a
            // value that can't be parsed falls back to the default base.
            return ServerUrl.normalize(raw.orEmpty()) ?: "https://server.example/api/v1/"
        }
        set(value) = preferences.edit().putString("api_base_url", value).apply()
}
