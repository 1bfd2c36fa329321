/*
 * Tree item with the fixed key "Ticks" and no children.
 */
package com.sellefen.mpt.ui.obnobex

object TicksItem : ObnobexItem {
    override val key: String = "Ticks"

    override val children: List<ObnobexItem> = listOf()

}
