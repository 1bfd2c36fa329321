/*
 * Gives the obnobex view's drawing code one place to read its options, scroll positions and hover
 * target, and to change the zoom and scroll settings that the implementing class keeps.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import com.sellefen.mpt.ui.plugin.PresenterOptions

/**
 * What the obnobex view reads and changes while it draws; zoom and automaticTimeScroll are kept
 * in the options.
 */
interface ObnobexState {
    val options: PresenterOptions
    val verticalState: LazyListState
    val timeScrollState: ScrollState
    var automaticTimeScroll: Boolean
    var zoom: Float
    var lastScrollTo: Int
    val mousePositionOnObnobex: Hovered?
}
