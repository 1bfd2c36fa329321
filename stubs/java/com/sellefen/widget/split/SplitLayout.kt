// Stand-in for the host's split layout widget (com.sellefen.widget.split), which is not available
// here: the panes side by side at the given positions, without dragging.
package com.sellefen.widget.split

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.sellefen.widget.theme.Theme

// Pane i runs from positions[i - 1] (0 for the first) to positions[i] (1 for the last).
class SplitLayoutState(
    initialOrientation: Orientation,
    initialDividerCount: Int,
    initialPositions: List<Float>,
) {
    val orientation = initialOrientation
    val paneCount = initialDividerCount
    val positions = initialPositions

    fun share(pane: Int) = positions.getOrElse(pane) { 1f } - positions.getOrElse(pane - 1) { 0f }
}

@Composable
fun SplitLayout(theme: Theme, state: SplitLayoutState, modifier: Modifier = Modifier, content: @Composable (Int) -> Unit) {
    val divider = Modifier.background(theme.colors.primary.copy(alpha = 0.3f))
    if (state.orientation == Orientation.Horizontal) Row(modifier) {
        repeat(state.paneCount) { pane ->
            if (pane > 0) Box(divider.width(2.dp).fillMaxHeight())
            Box(Modifier.weight(state.share(pane)).fillMaxHeight().clipToBounds()) { content(pane) }
        }
    } else Column(modifier) {
        repeat(state.paneCount) { pane ->
            if (pane > 0) Box(divider.height(2.dp).fillMaxWidth())
            Box(Modifier.weight(state.share(pane)).fillMaxWidth().clipToBounds()) { content(pane) }
        }
    }
}
