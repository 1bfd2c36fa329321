package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.widget.tree.TreeFlatItem

/**
 * Draws the obnobex lines on a horizontally scrollable canvas, tracks the hovered line
 * and shows the error messages of the hovered tick.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun LinesCanvas(
    app: MuiApp,
    lineHeight: Float = 20f,
    state: ObnobexState,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
) {
    val density = LocalDensity.current.density

    val textMeasurer = rememberTextMeasurer()

    val startPadding = 8.dp

    // Width in pixels of one time unit: zoom times 12 dp. For example, zoom 1.5 at density 2 gives
    // 36 px.
    val timeLength = state.zoom * 12f * density

    // Starts at 200 px until the first layout reports the real width through updateAvailableWidth.
    val availableWidth = rememberSaveable {
        mutableStateOf(200f)
    }
    // obnobexWidth works in pixels, so dividing by density turns it into dp before the padding
    // on both sides is added.
    val totalWidth = startPadding * 2 + (behaviour.obnobexWidth(availableWidth.value, timeLength).dp / density)
    // One lineHeight in dp per flattened row, so 10 rows at 20 give 200 dp.
    val totalHeight = (flatItems.size * lineHeight).dp

    val hovered = rememberSaveable {
        mutableStateOf<Hovered?>(null)
    }
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned(
            ({ coordinates ->
                 updateAvailableWidth(availableWidth, coordinates)
            }))
    ) {
        val lineHeightDensity = lineHeight * LocalDensity.current.density
        val replacements = flatItems.replacements()
        val positions = behaviour.positionsForIds(flatItems, lineHeightDensity)

        // Follows the newest time only when the obnobex does not repeat and automatic scrolling
        // is on.
        if (behaviour.repeatPeriod == null && state.automaticTimeScroll) {
            val maxValue: Int = state.timeScrollState.maxValue
            // Keyed on maxValue, so the effect restarts and scrolls again each time the content
            // grows wider.
            LaunchedEffect(maxValue, state.automaticTimeScroll,) {

                state.timeScrollState.animateScrollTo(maxValue)

                state.lastLastScrollTo = maxValue

            }
        }

        // One callback serves Enter, Move and Exit, and it is rebuilt only when one of its inputs
        // changes.
        val hoverCallback = remember(timeLength, flatItems, lineHeightDensity, behaviour, hovered) {

            { scope: AwaitPointerEventScope, event: PointerEvent ->
                onHoverEvent(
                    timeLength, flatItems, lineHeightDensity, behaviour, hovered, scope, event
                )
            }
        }

        val modifier1 = Modifier
            .horizontalScroll(state.timeScrollState)
            .size(totalWidth, totalHeight)
            .padding(horizontal = startPadding)
            .onPointerEvent(PointerEventType.Enter, onEvent = hoverCallback)
            .onPointerEvent(PointerEventType.Move, onEvent = hoverCallback)
            .onPointerEvent(PointerEventType.Exit, onEvent = hoverCallback)
        Canvas(
            modifier = modifier1
        ) {
            drawLines(
                behaviour,
                timeLength,
                flatItems,
                app,
                lineHeightDensity,
                textMeasurer,
                positions,
                replacements,
                availableWidth,
                hovered,
                this
            )
        }

        if (state.options.screen) {
            HorizontalScrollbar(
                rememberScrollbarAdapter(state.timeScrollState),
                modifier = Modifier.align(Alignment.BottomCenter)
            )
            hovered.value?.let {
                val hoverId = it.id
                val hoverTime = it.tick
                // The error text needs both a hovered line and a tick, a matching tick in
                // allTicks, and errors recorded for that line.
                if (hoverId != null && hoverTime != null) {
                    behaviour.allTicks.find { it.time == hoverTime }?.let {
                        it.errors[hoverId]
                    }?.let { errors ->

                        Text(
                            text = errors.messages.joinToString(),
                            modifier = Modifier.align(Alignment.BottomCenter),
                            color = app.theme.colors.error
                        )
                    }
                }
            }
        }
    }
}
