package com.norleto.marketplace.ui

/**
 * Private to this file, so no other file can build or read these options.
 */
private data class SegmentOption(
    val value: String,
    val label: String,
    val symbol: String,
)
