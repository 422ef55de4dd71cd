/*
 * Shared colors: Slate100 for screen backgrounds, Slate950 for dark text.
 */
package com.norleto.marketplace.ui

import androidx.compose.ui.graphics.Color

val Slate950 = Color(0xFF020617)
val Slate100 = Color(0xFFF1F5F9)
