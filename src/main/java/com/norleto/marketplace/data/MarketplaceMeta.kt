/*
 * Holds a total count, which is zero when none is given.
 */
package com.norleto.marketplace.data

data class MarketplaceMeta(val total: Int = 0)
