/*
 * Turns a typed server address into an API base URL and builds a public catalog URL from it.
 * publicCatalogUrl runs its input through normalize first, so both methods accept the same raw
 * input.
 */
package com.norleto.marketplace.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ServerUrl {
    // Turns user input into an http(s) API base URL ending in a slash, or null if it can't be parsed.
    fun normalize(input: String): String? {
        val value = input.trim()
        if (value.isBlank()) return null
        val candidate = if (value.contains("://")) {
            value
        } else {
            val lower = value.lowercase()
            val local = lower.startsWith("localhost") ||
                lower.startsWith("127.") ||
                lower.startsWith("10.")
            "${if (local) "http" else "https"}://$value"
        }
        val parsed = candidate.toHttpUrlOrNull() ?: return null
        if (parsed.scheme !in setOf("http", "https")) return null
        val currentPath = parsed.encodedPath.trimEnd('/')
        val apiPath = when {
            currentPath.endsWith("/api/v1") -> currentPath
            currentPath.endsWith("/api") -> currentPath
            currentPath.isBlank() -> "/api/v1"
            else -> "$currentPath/api/v1"
        }
        return parsed.newBuilder()
            .encodedPath("$apiPath/")
            .query(null)
            .fragment(null)
            .build()
            .toString()
    }

    fun publicCatalogUrl(apiBaseUrl: String, slug: String): String? {
        val root = normalize(apiBaseUrl)?.toHttpUrlOrNull() ?: return null
        return root.newBuilder()
            .encodedPath("/catalogo/$slug")
            .query(null)
            .fragment(null)
            .build()
            .toString()
    }
}
