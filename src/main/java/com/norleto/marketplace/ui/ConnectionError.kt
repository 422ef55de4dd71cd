/*
 * Draws a white rounded card with the message in the theme's error color and one button that calls
 * onAction. It keeps no state, so the caller decides what the button opens.
 */
package com.norleto.marketplace.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Error card of the listing; its action lets the customer point the app at another server.
 */
@Composable
fun ConnectionError(message: String, onAction: () -> Unit) {
    // The padding, corner radius and white fill match the company cards, so the error lines up
    // with them in the list.
    Surface(
        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(message, color = MaterialTheme.colorScheme.error)
            TextButton(onAction) { Text("Configurar servidor") }
        }
    }
}
