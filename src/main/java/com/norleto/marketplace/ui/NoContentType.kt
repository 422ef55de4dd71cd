/*
 * A content-type function that returns null for every item, so all items report the same content
 * type.
 */
package com.norleto.marketplace.ui

internal object NoContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null

}
