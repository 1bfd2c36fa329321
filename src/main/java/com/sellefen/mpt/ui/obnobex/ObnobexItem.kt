/*
 * Sealed tree row type; each row carries a key and children.
 */
package com.sellefen.mpt.ui.obnobex

sealed interface ObnobexItem {
    val key: String
    val children: List<ObnobexItem>
}
