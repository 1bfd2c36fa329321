package com.sellefen.mpt.ui.obnobex

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import obnobex.ComponentKind
import com.sellefen.mpt.ui.model.MuiApp
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.roundToInt

// Draws the life line of a obnobex item: the time ticks and labels for a tick item,
// or the bars and periodic marks for a component.
fun drawLifeLine(
    behaviour: ObnobexBehaviour,
    item: ObnobexItem,
    parents: List<ObnobexItem>,
    app: MuiApp,
    scope: DrawScope,

    // Information about display
    presentationTime: Int,
    tickLength: Float,
    height: Float,

    // Vertical position of the item
    y: Float,

    // The position of the tick that is currently hovered
    hovered: Hovered?,

    textMeasurer: TextMeasurer
) {
    when (item) {
        // We draw the ticks on a special line
        is TicksItem -> {
            val displayWidth = tickLength * presentationTime

            val hoveredTick = hovered?.tick
            // This is to know if the tick under the mouse must be drawn
            val threshold = hoveredTick?.let {
                // Labels within this many ticks of the hovered one are hidden; tick 250 gives
                // round(2.4) = 2. Tick 0 gives log10 = -Infinity, which rounds to Int.MIN_VALUE,
                // so no label is hidden.
                log10(it.toFloat()).roundToInt()
            } ?: 0

            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )
            for (tick in 0..presentationTime) {
                val tickPosition = tick * tickLength
                val tickLineHeight = when {
                    // Each mark runs from this fraction of the height down to the bottom, so a
                    // smaller fraction draws a longer mark.
                    tick % 10 == 0 -> 2f / 3f
                    tick % 5 == 0 -> 1f / 2f
                    else -> 4f / 5f
                }

                scope.drawLine(
                    Color.Black,
                    Offset(tickPosition, y + height * tickLineHeight),
                    Offset(tickPosition, y + height)
                )

                // Number of ticks between two printed values, given the tick length
                val step =
                    if (0 <= tickLength && tickLength <= 5) 20
                    else if (5 <= tickLength && tickLength <= 15) 10
                    else if (15 <= tickLength && tickLength <= 30) 5
                    else 1
                // A label is drawn only on a multiple of step and not too close to the hovered
                // tick.
                if ((tick % step == 0)
                    && (hoveredTick == null || abs(hoveredTick - tick) > threshold)
                ) {
                    // Print the current value for this tick
                    val layout = textMeasurer.measure(tick.toString(), app.theme.monospaceText)
                    // Centred horizontally on the tick mark, at the top of the row.
                    scope.drawText(
                        layout,
                        topLeft = Offset(
                            tickPosition - layout.size.width / 2f,
                            y
                        )
                    )
                }
            }
        }
        // Processes
        is ComponentItem if (item.component.kind == ComponentKind.Process) -> {
            // Getting the major frame of the parent (if any)
            val majorFrame = parents.lastOrNull()
                ?.let { if (it is ComponentItem) it.component else null }
                ?.let { getMajorFrame(it) }

            // Getting the slot for the process (should be only one)
            val slot = item.component.components.firstOrNull { it.kind == ComponentKind.Slot }
                ?.let {
                    val start = getSlotStart(it)
                    val end = getSlotEnd(it)
                    // A slot with a missing start or end counts as no slot, and the plain
                    // full-width bar is drawn instead.
                    if (start != null && end != null) {
                        arrayOf(start, end)
                    } else null
                }

            // If we have all the elements, we can draw correctly
            if (majorFrame != null && majorFrame > 0 && slot != null) {
                var time = 0
                // One bar per major frame, offset by the slot start. With frame 50, slot 10..30
                // and 120 ticks, bars start at 10, 60 and 110, and the last one runs to 130, past
                // the shown range.
                while (time < presentationTime) {
                    val j = time + slot[0]

                    val displayWidth = (slot[1] - slot[0]) * tickLength
                    scope.drawRect(
                        Color.Green,
                        Offset(j * tickLength, y + height / 4f),
                        Size(
                            displayWidth,
                            2f * height / 4f
                        )
                    )
                    time += majorFrame
                }
            } else {
                // Default
                val displayWidth = tickLength * presentationTime

                scope.drawRect(
                    Color.Green,
                    Offset(0f, y + height / 4f),
                    Size(displayWidth, 2f * height / 4f)
                )
            }
        }
        // Channel
        is ComponentItem if (item.component.kind == ComponentKind.Channel) -> {
            val displayWidth = tickLength * presentationTime

            scope.drawRect(
                Color.Green,
                Offset(0f, y + height / 4f),
                Size(displayWidth, 2f * height / 4f)
            )
        }

        // Threads
        is ComponentItem if (item.component.kind == ComponentKind.Thread) -> {
            val displayWidth = tickLength * presentationTime

            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )

            // Draw the periodic ticks only
            val isPeriodic = isPeriodicThread(item.component)
            val period = getPeriod(item.component)
            val deadline = getDeadline(item.component)

            // The period > 0 check is required, because step rejects values that are not positive.
            if (isPeriodic && period > 0) {
                for (t in 0..<presentationTime step period) {
                    val tickPosition = t * tickLength

                    // Draw the deadline if the current time is between the activation time and
                    // the deadline
                    val showForCurrentTime = behaviour.repeatPeriod == null &&
                            t <= behaviour.currentTime && behaviour.currentTime <= t + deadline

                    // Highlight the current period if one is hovered
                    val showForHoveredTime = hovered?.tick?.let {
                        t <= it && it <= t + deadline
                    } == true

                    if (showForCurrentTime || showForHoveredTime) {
                        val displayWidth = tickLength * deadline

                        scope.drawRect(
                            Color.LightGray,
                            Offset(tickPosition, y + height / 4f),
                            Size(displayWidth, 2f * height / 4f),
                            style = Stroke(width = height / 8f)
                        )
                    }

                    // The activation mark is drawn after the outline so that it stays on top.
                    scope.drawLine(
                        Color.Black,
                        Offset(tickPosition, y + height / 8f),
                        Offset(tickPosition, y + 7f * height / 8f)
                    )
                }
            }
        }

        // Other types are only drawn as lines
        else -> {
            // The obnobex basic line
            val displayWidth = tickLength * presentationTime

            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )
        }
    }
}
