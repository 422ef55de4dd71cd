/*
 * Draws a white rounded card with a two-line sign-in prompt and a button that sets the shared
 * showLogin flag to true, so whatever observes that state can react.
 */
package com.norleto.marketplace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LoginCardItem(
    private val showLogin: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Padding comes before fillMaxWidth, so the card fills the width left after the 16.dp side
        // margins rather than the full row.
        Surface(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White
        ) {
            // SpaceBetween puts the text at the start and the button at the end, and
            // CenterVertically centres the button against the two text lines.
            Row(
                Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the text column all the width the button leaves, so long text
                // wraps instead of pushing the button off the card.
                Column(Modifier.weight(1f)) {
                    Text("Já é cliente?", color = Slate950, fontWeight = FontWeight.Black)
                    Text(
                        "Entre para acessar sua conta e seus pedidos.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The button only sets the flag to true, and this card never sets it back to
                // false.
                TextButton({ showLogin.value = true }) {
                    Text(
                        "Entrar",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
