/*
 * Option names for zoom and auto-scroll, and an empty obnobex with no ticks.
 */
@file:JvmName("ObnobexPresenterKt")

package com.sellefen.mpt.ui.obnobex

import obnobex.Obnobex
import obnobex.Component

val obnobexZoomOptions = "zoom"
val obnobexAutoScrollOptions = "autoScroll"
internal val emptyObnobex = Obnobex(Component(), emptyList())
