package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.widget.split.SplitLayout
import com.sellefen.widget.split.SplitLayoutState
import com.sellefen.widget.tree.TreeFlatItem

// Lays out a split pane whose height follows the number of flattened obnobex rows.
@Composable
private fun ObnobexDecorator(
    app: MuiApp,
    state: ObnobexState,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    inner: @Composable (Modifier) -> Unit,
) {

    // Each flattened row is given 20 dp, so the pane grows with the rows it shows.
    val lineHeight = 20f
    val totalHeight = (flatItems.size * lineHeight).dp
    val splitLayoutState = rememberSaveable {
        SplitLayoutState(
            initialOrientation = Orientation.Horizontal,
            initialDividerCount = 2,
            initialPositions = listOf(.25f)
        )
    }
    // The extra 20 dp sits on top of the row heights; for example, 5 rows give 5 × 20 + 20 = 120
    // dp.
    SplitLayout(
        theme = app.theme,
        state = splitLayoutState,
        modifier = Modifier.height(20.dp + totalHeight).fillMaxWidth()
    ) { index ->
        when(index) {
            0 -> {

            }
            1 -> {

            }
            2 -> {
                // Only the pane at index 2 receives the caller's content.
                inner(Modifier.background(Color.Black))
            }
        }
    }

}
