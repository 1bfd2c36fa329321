package com.sellefen.mpt.ui.obnobex

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import com.sellefen.mpt.exe.format
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.ui.mpt.getAnnotated
import com.sellefen.widget.theme.Colors
import com.sellefen.widget.tree.TreeFlatItem

// Keeps the available canvas width in sync with the laid-out size.
private fun onCanvasSizeChanged(availableWidth: MutableState<Float>, coordinates: LayoutCoordinates) {
    availableWidth.value = coordinates.size.width.toFloat()
}

// Tracks the tick and the row key under the pointer; clears it when the pointer leaves.
private fun onHoverEvent(
    tickLength: Float,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    actualLineHeight: Float,
    behaviour: ObnobexBehaviour,
    hovered: MutableState<Hovered?>,
    scope: AwaitPointerEventScope,
    event: PointerEvent
) {
    // Other event types, such as press, release or scroll, leave the hovered state unchanged.
    when (event.type) {

        PointerEventType.Enter,
        PointerEventType.Move -> {

            // Only the first pointer change is read. An event with no changes keeps the previous
            // hover.
            val change =
                event.changes.firstOrNull()

            if (change != null) {

                val x = change.position.x
                val y = change.position.y

                // Rounds to the nearest tick: x = 27 and tickLength = 10 give 2.7, so tick 3.
                // Math.rint sends exact halves to the even neighbour, so 2.5 gives 2.
                val tick =
                    Math.rint(
                        (x / tickLength).toDouble()
                    ).toInt()

                // The row index is floored, so with y = 45 and actualLineHeight = 20 the row is 2.
                // A row out of range or a placeholder row gives a null key, but the tick is still
                // recorded.
                val itemId =
                    flatItems
                        .getOrNull(
                            Math.floor(
                                (y / actualLineHeight).toDouble()
                            ).toInt()
                        )
                        ?.takeIf { !it.placeholder }
                        ?.let {
                            behaviour.key(
                                it.item,
                                it.parents
                            )
                        }

                hovered.value =
                    Hovered(tick, itemId)
            }
        }

        PointerEventType.Exit -> {

            hovered.value = null
        }
    }
}

private fun DrawScope.drawCanvasContent(
    behaviour: ObnobexBehaviour,
    tickLength: Float,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    app: MuiApp,
    actualLineHeight: Float,
    textMeasurer: TextMeasurer,
    positions: Map<PositionSpecification, Int>,
    replacements: Map<String, Int>,
    availableWidth: MutableState<Float>,
    hovered: MutableState<Hovered?>,
    scope: DrawScope
) {

    // Computed once so every row and the tick ruler share the same time window.
    val presentationTime =
        behaviour.presentationTime(
            availableWidth.value,
            tickLength
        )

    // Any failure while drawing is shown as text at the top-left instead of being thrown. Whatever
    // was already drawn stays on the canvas.
    try {

        // Placeholders are skipped but still take up a row, matching the floored row index used
        // for hovering.
        flatItems.forEachIndexed { rowIndex, flatItem ->

            if (!flatItem.placeholder) {

                drawLifeLine(
                    behaviour,
                    flatItem.item,
                    flatItem.parents,
                    app,
                    scope,
                    presentationTime,
                    tickLength,
                    actualLineHeight,
                    rowIndex * actualLineHeight,
                    hovered.value,
                    textMeasurer
                )
            }
        }

        drawTicks(
            scope,
            behaviour,
            app,
            presentationTime,
            actualLineHeight,
            tickLength,
            textMeasurer,
            positions,
            replacements
        )

        // The current-time marker is drawn only when no repeat period is set.
        if (behaviour.repeatPeriod == null) {

            drawVerticalLineAtTick(
                scope,
                behaviour.currentTime,
                tickLength,
                textMeasurer,
                actualLineHeight,
                Colors.aadlColor
            )
        }

        // Drawn last, so the hover line sits above the lifelines, the ticks and the current-time
        // marker.
        hovered.value?.tick?.let {

            drawVerticalLineAtTick(
                scope,
                it,
                tickLength,
                textMeasurer,
                actualLineHeight,
                Color.Black
            )
        }

    } catch (t: Throwable) {

        scope.drawText(
            textMeasurer,
            format(t, true, false).getAnnotated(),
            topLeft = Offset.Zero
        )
    }
}
