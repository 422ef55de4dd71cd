package com.norleto.marketplace.ui

/**
 * One segment choice of the marketplace filter: the value sent to the API, its label and symbol.
 */
internal data class SegmentOption(
    val value: String,
    val label: String,
    val symbol: String,
)
