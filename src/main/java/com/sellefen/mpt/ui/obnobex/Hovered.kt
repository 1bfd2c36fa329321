/*
 * Holds an optional tick and id, both null by default.
 */
package com.sellefen.mpt.ui.obnobex

data class Hovered(val tick: Int? = null, val id: String? = null)
