/*
 * Checks ServerUrl.normalize against a table: localhost and IP hosts get http, other bare hosts
 * get https, and /api/v1/ is appended unless already present. Queries are dropped, and blank or
 * ftp input gives null.
 */
package com.norleto.marketplace.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ServerUrlTest {
    @Test
    fun normalizesTheFormsOfAHost() {
        // Each input doubles as the assertion message, so a failure names its case.
        mapOf(
            "localhost:8000" to "http://localhost:8000/api/v1/",
            "127.0.0.1:8000" to "http://127.0.0.1:8000/api/v1/",
            " loja.example " to "https://loja.example/api/v1/",
            "https://server.example/api/v1/" to "https://server.example/api/v1/",
            "https://server.example/app?x=1" to "https://server.example/app/api/v1/",
            "   " to null,
            "ftp://server.example" to null,
        ).forEach { (input, expected) -> assertEquals(input, expected, ServerUrl.normalize(input)) }
    }
}
