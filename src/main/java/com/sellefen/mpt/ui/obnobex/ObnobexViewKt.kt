/*
 * Turns a timeline of ticks into a drawn chart, and gives the rows of the tree next to it their
 * icon and label. drawTicks walks every tick of an ObnobexBehaviour once per repeat period. It
 * keeps maps of open spans keyed by row id: a thread state, data access, lock or busy processor
 * opens at one tick and is drawn when a later tick ends it. With no repeat, whatever is still open
 * is drawn up to the current time. Row y positions come from the positions map, and ids can be
 * moved to another row through replacements. The composables wire a scroll toggle, a two-layer
 * gantt and a row view to the state and the app theme.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.ui.graphics.vector.ImageVector
import obnobex.ComponentKind
import obnobex.FeatureDirection
import obnobex.FeatureKind
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import com.sellefen.widget.tree.TreeFlatItem
import com.sellefen.widget.tree.TreeLineContext
import com.sellefen.widget.icon.aadlBus
import com.sellefen.widget.icon.aadlData
import com.sellefen.widget.icon.aadlDataAccessProvides
import com.sellefen.widget.icon.aadlDataAccessRequires
import com.sellefen.widget.icon.aadlDataPortIn
import com.sellefen.widget.icon.aadlDataPortOut
import com.sellefen.widget.icon.aadlEventDataPortIn
import com.sellefen.widget.icon.aadlEventDataPortOut
import com.sellefen.widget.icon.aadlEventPortIn
import com.sellefen.widget.icon.aadlEventPortOut
import com.sellefen.widget.icon.aadlProcess
import com.sellefen.widget.icon.aadlProcessor
import com.sellefen.widget.icon.aadlSubProgramAccessProvides
import com.sellefen.widget.icon.aadlSubProgramAccessRequires
import com.sellefen.widget.icon.aadlThread
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.style.TextOverflow
import obnobex.DataState
import obnobex.ThreadData
import obnobex.ThreadState
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.widget.theme.Colors
import kotlin.math.max
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Returns null for ticks rows and for component kinds not listed below. This when has no else
 * branch, so any new ObnobexItem subtype must be handled here before it compiles.
 */
fun iconForComponent(
    item: ObnobexItem
): ImageVector? =
    when (item) {
        is ComponentItem -> {
            // Bus, Channel and Message rows all share the bus icon.
            when (item.component.kind) {
                ComponentKind.Processor -> aadlProcessor
                ComponentKind.Process -> aadlProcess
                ComponentKind.Thread -> aadlThread
                ComponentKind.Data -> aadlData
                ComponentKind.Bus, ComponentKind.Channel, ComponentKind.Message -> aadlBus
                else -> null
            }
        }

        is FeatureItem -> {
            // This when gives the branch its value and has no else, so these five kinds must cover
            // every FeatureKind for the code to compile.
            when (item.feature.kind) {
                FeatureKind.DataPort -> {
                    // Only In picks the inbound icon; any other direction falls to the outbound
                    // one.
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlDataPortIn
                        else -> aadlDataPortOut
                    }
                }

                FeatureKind.EventPort -> {
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlEventPortIn
                        else -> aadlEventPortOut
                    }
                }

                FeatureKind.EventDataPort -> {
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlEventDataPortIn
                        else -> aadlEventDataPortOut
                    }
                }

                FeatureKind.DataAccess -> {
                    when (item.feature.direction) {
                        // Only Provides picks the provides icon; any other direction is drawn as
                        // requires.
                        FeatureDirection.Provides -> aadlDataAccessProvides
                        else -> aadlDataAccessRequires
                    }
                }

                FeatureKind.SubprogramAccess -> {
                    when (item.feature.direction) {
                        FeatureDirection.Provides -> aadlSubProgramAccessProvides
                        else -> aadlSubProgramAccessRequires
                    }
                }
            }
        }

        is TicksItem -> null
    }

/**
 * Text shown beside the icon of a tree row: the component or feature name.
 */
fun labelForComponent(
    item: ObnobexItem
): String =
    when (item) {
        is ComponentItem -> item.component.name
        is FeatureItem -> item.feature.name
        // The ticks row is matched as a value, not by type, and always gets this fixed label.
        TicksItem -> "Ticks"
    }

/**
 * Draws one obnobex frame. Each period runs a shapes pass over all ticks and then a text pass,
 * so labels sit above the boxes and lines. Spans are carried in the activity maps from the tick
 * that opens them to the tick that closes them.
 */
fun DrawScope.drawTicks(
    behaviour: ObnobexBehaviour,
    app: MuiApp,
    presentationTime: Int,
    lineHeight: Float,
    tickLength: Float,
    textMeasurer: TextMeasurer,
    positions: Map<String, Float>,
    replacements: Map<String, String>
) {
    // The drawing should be done in two passes in order to put the text over already drawn lines
    // the drawing should also be done by looping over the repeated pattern

    val halfHeight = lineHeight/2
    // Sizes are fractions of the row height. With lineHeight 24 the arrowhead is 4 and the task
    // bar spans y 6 to 18 of the row. The feature band spans 8 to 16, with its tip at the middle,
    // 12.
    val arrowSize = lineHeight/6
    val taskHeightStart = lineHeight/4
    val taskHeight = lineHeight/2
    val featureStartHeight = lineHeight/3
    val featureHeight = lineHeight/3
    // The bevel is half a tick, so with tickLength 8 the slanted ends of a band are 4 px wide.
    val featureBevel = tickLength/2

    // These maps hold the x where a span opened. They are not reset between periods, so a span
    // opened late in one period can close in the next.
    val processorActivity  = mutableMapOf<String, Float>()
    val featureActivity = mutableMapOf<String, Float>()
    val dataActivity = mutableMapOf<String, Float>()
    // For each thread: the last reported ThreadData and the x its bar starts at. The bar is drawn
    // only when the next report for that thread arrives.
    val tasksState = mutableMapOf<String, Pair<ThreadData, Float>>()

    val repetition = behaviour.repeatPeriod
    // Enough periods to reach presentationTime. With repeatPeriod 10 and presentationTime 35 this
    // is 35/10+1 = 4 passes, at offsets 0, 10, 20 and 30.
    val periodCount =  if (repetition != null) {
        presentationTime / repetition + 1
    } else {
        1
    }

    for(l in 0 until periodCount) {
        // Period l shifts every tick time by l repeats; with no repeat the single pass uses offset
        // 0.
        val offset = l * (repetition ?: 0)

        for(t in behaviour.allTicks) {
            // Pixel x of the tick. With offset 20, time 3 and tickLength 8, x is 184.
            val x = (offset + t.time) * tickLength
            for((taskId, task) in t.threads) {
                // Threads with no row position are skipped here, so no state is ever kept for
                // them.
                val startY = positions[taskId]
                if (startY != null) {
                    // A new report ends the previous state: its bar runs from where that state
                    // started up to this tick.
                    tasksState[taskId]?.let {
                        val startX = it.second
                        val width = x - startX
                        // States without a colour here leave a gap in the bar.
                        val color = when (it.first.state) {
                            ThreadState.Running -> Color.Black
                            ThreadState.Ready -> Colors.aadlColor
                            ThreadState.AwaitingResource, ThreadState.AwaitingReturn -> Colors.aadlAwaiting
                            ThreadState.DispatchJitter -> Color.Red
                            else -> null
                        }
                        if (color != null) {
                            drawRect(
                                color = color,
                                topLeft = Offset(startX, startY + taskHeightStart),
                                size = Size(width, taskHeight)
                            )
                        }
                    }
                    // A task with both a major frame and a slot start is cyclic. Its Ready span
                    // may be moved to its slot inside the frame.
                    val majorFrame = behaviour.allMajorFrame[taskId]
                    val slot = behaviour.allSlotStarts[taskId]
                    val actualX = if (majorFrame != null && slot != null) {
                        // the slot start only applies to a ready task
                        if (task.state == ThreadState.Ready) {
                            val time = offset + t.time
                            // This is the start of the major frame that holds time. For time=23
                            // and majorFrame=10, frameStart=20, and with slot=4 the Ready span
                            // starts at tick 24.
                            val frameStart = time - time % majorFrame
                            (frameStart + slot) * tickLength
                        } else {
                            // the ready is only when the major frame can be scheduled
                            x
                        }
                    } else {
                        // this is not a cyclic task so the tick is good as is
                        x
                    }
                    // The span for the new state starts at the later of the tick and the slot
                    // start. With time=27, majorFrame=10 and slot=4, the slot start is 24, so the
                    // tick at 27 is used. The start never goes left of the tick that reported the
                    // state.
                    tasksState[taskId] = Pair(task, max(x, actualX))
                }
            }
            // Ids already linked at this tick, so a connection met from both of its ends is drawn
            // once. It is reset for every tick.
            val drawn = mutableSetOf<String>()
            for((f, featureValues) in t.features) {
                if (drawn.contains(f)) {
                    continue
                }
                // Values flagged ignoreLink draw no link or box. The text pass has its own flag.
                for(feature in featureValues.filter { !it.ignoreLink }) {
                    // srcY is the feature's own row. srcFinal is the row it is redirected to, or
                    // the same row when there is no replacement.
                    val srcY = positions[f]
                    val realSrc = replacements[f] ?: f
                    val srcFinal = positions[realSrc]
                    // Inbound features follow their sources and outbound ones their destinations.
                    // A feature with neither draws nothing here, and that includes data access
                    // boxes.
                    val conn = if (feature.direction.isIn) {
                                behaviour.allSources[f]
                    } else {
                                behaviour.allDestinations[f]
                    }
                    if (conn != null) {
                        // The feature and all of its connected ends are marked, so their own
                        // entries at this tick are skipped.
                        drawn.add(f)
                        drawn.addAll(conn)
                        for (target in conn) {
                            // Inbound links attach at the left edge of the tick, outbound ones at
                            // its right edge.
                            val endX = if (feature.direction.isIn) {
                                0F
                            } else {
                                tickLength
                            }
                            val realTgt = replacements[target] ?: target
                            val tgtFinal = positions[realTgt]
                            // data access box
                            if(feature.kind == FeatureKind.DataAccess) {
                                // "<" opens a data access span; any other value closes it.
                                val opens = feature.value == "<"
                                // Horizontal place of the connector. With tickLength 8: inbound
                                // opening is at 0, inbound closing at 8, outbound opening at 8,
                                // outbound closing at 16 px right of x.
                                val delta = endX + (if (opens) {
                                    0F
                                } else {
                                    tickLength
                                })
                                // A connector is drawn only when both rows are known and differ.
                                if(srcFinal != null && tgtFinal != null && srcFinal != tgtFinal) {
                                    val p1 = Offset(x + delta, srcFinal + halfHeight)
                                    val p2 = Offset(x + delta, tgtFinal + halfHeight)
                                    // vertical line touching the end of the box
                                    drawLine(
                                        Color.LightGray,
                                        p1,
                                        p2,
                                        1F * density
                                    )
                                }
                                // Each target repeats this step. Once the first target has opened
                                // the span, later openers at the same tick change nothing.
                                if(srcY != null && srcFinal != null) {
                                    val startX = featureActivity[f]
                                    // used the true left and not the displayed
                                    if (opens && startX == null) {
                                        // The continue moves on to the next target, so no box is
                                        // drawn for the tick that opens the span.
                                        featureActivity[f] = x
                                        continue
                                    }
                                    // A close with no open span is ignored.
                                    if (!opens && startX != null) {
                                        // draw it
                                        val path = Path()

                                        // The band has pointed ends. With lineHeight 24,
                                        // tickLength 8, srcFinal 0, startX 40 and x 80, the points
                                        // are (40,12), (44,16), (84,16), (88,12), (84,8) and
                                        // (44,8).
                                        path.moveTo(startX, srcFinal + halfHeight)
                                        path.lineTo(startX + featureBevel, srcFinal + featureStartHeight + featureHeight)
                                        path.lineTo(x+featureBevel, srcFinal + featureStartHeight + featureHeight)
                                        path.lineTo(x+tickLength, srcFinal + halfHeight)
                                        path.lineTo(x+featureBevel, srcFinal + featureStartHeight)
                                        path.lineTo(startX +featureBevel, srcFinal + featureStartHeight)
                                        path.close()
                                        drawPath(path, Color.LightGray)
                                        // Clearing the entry lets the next "<" start a new span.
                                        featureActivity.remove(f)
                                    }
                                }
                            } else {
                                // this is for subprogram calls and other things (to and from bus too)
                                if(srcFinal != null && tgtFinal != null && srcFinal != tgtFinal) {
                                    // p1 is on the source row and p2 on the target row, both at
                                    // the same x.
                                    val p1 = Offset(x + endX, srcFinal + halfHeight)
                                    val p2 = Offset(x + endX, tgtFinal + halfHeight)
                                    // vertical line touching the end of the box
                                    drawLine(
                                        Color.LightGray,
                                        p1,
                                        p2
                                    )
                                    // Picks the arrow tip, the end that gets a dot, and the sign
                                    // that puts the arrow base back toward the other end. For
                                    // subprogram access the tip is always on the target row. For
                                    // other inbound links the tip is on the feature's own row.
                                    val (point, spike, deviation) = if (feature.kind == FeatureKind.SubprogramAccess && feature.direction.isIn) {
                                        // subprogram access : out on the provided server
                                        Triple(p2, p1, if (p1.y < p2.y) {
                                            (-arrowSize)
                                        } else {
                                            arrowSize
                                        })
                                    } else if (feature.kind == FeatureKind.SubprogramAccess) {
                                        // subprogram access : out on the real server
                                        Triple(p2, p1, if (p1.y < p2.y) {
                                            (-arrowSize)
                                        } else {
                                            arrowSize
                                        })
                                    } else if (feature.direction.isIn) {
                                        // this point inside
                                        Triple(p1, p2, if (p1.y < p2.y) {
                                            arrowSize
                                        } else {
                                            -arrowSize
                                        })
                                    } else {
                                        // this points outside (bus->proc), to the destination
                                        Triple(p2, p1, if (p1.y < p2.y) {
                                            -4f
                                        } else {
                                            // This case uses a fixed offset of 4 rather than
                                            // arrowSize; it is scaled by density below like the
                                            // others.
                                            4f
                                        })
                                    }
                                    // A triangle with its tip at point and a base
                                    // 2*arrowSize*density wide, offset by deviation*density. With
                                    // arrowSize 4 and density 2, the base spans 16 px and lies 8
                                    // px from the tip.
                                    val path = Path()
                                    path.moveTo(point.x, point.y)
                                    path.lineTo(point.x-arrowSize*density, point.y+deviation*density)
                                    path.lineTo(point.x+arrowSize*density, point.y+deviation*density)
                                    path.close()
                                    drawPath(path, Color.LightGray)
                                    // A dot of radius 2 dp marks the other end of the link.
                                    drawCircle(
                                        Color.LightGray,
                                        2f * density,
                                        spike
                                    )
                                }
                            }
                        }
                    }
                }
            }
            for((d, wd) in t.data) {
                val srcY = positions[d]
                // A data item counts as locked only when its last state is Lock; an empty state
                // list counts as unlocked.
                val locked = when (wd.states.lastOrNull()) {
                    DataState.Lock -> true
                    else -> false
                }
                // Same open and close rule as data access boxes: a lock opens a band, and the
                // first unlocked tick closes it and draws it.
                if (srcY != null) {
                    val startX = dataActivity[d]
                    if (locked && startX == null) {
                        dataActivity[d] = x
                        // Skips to the next data item, so nothing is drawn on the tick that opens
                        // the lock.
                        continue
                    }
                    if (!locked && startX != null) {
                        // draw it
                        val path = Path()

                        path.moveTo(startX, srcY + halfHeight)
                        path.lineTo(startX + featureBevel, srcY + featureStartHeight + featureHeight)
                        path.lineTo(x+featureBevel, srcY + featureStartHeight + featureHeight)
                        path.lineTo(x+tickLength, srcY + halfHeight)
                        path.lineTo(x+featureBevel, srcY + featureStartHeight)
                        path.lineTo(startX +featureBevel, srcY + featureStartHeight)
                        path.close()
                        drawPath(path, Color.LightGray)
                        dataActivity.remove(d)
                    }

                }
            }
            // Processors and buses get a busy bar. The list is rebuilt on every tick.
            val processors = behaviour.obnobex.root.allComponents.filter {
                it.kind == ComponentKind.Processor || it.kind == ComponentKind.Bus
            }
            for (processor in processors) {
                // A processor is busy when a tracked thread whose id starts with the processor id
                // is Running. For example "cpu1" matches "cpu1.p.t".
                val running = tasksState.filterKeys {
                                it.startsWith(processor.id)
                               }.filterValues {
                                        it.first.state == ThreadState.Running
                                }
                                .isNotEmpty()
                // A bar opens on the first busy tick and is drawn on the first idle tick after it.
                // A processor with no row just clears its span.
                val startX = processorActivity[processor.id]
                if (running && startX == null) {
                    // start counting
                    processorActivity[processor.id] = x
                    // Skips to the next processor; nothing is drawn while the bar is open.
                    continue
                }
                if (!running && startX != null) {
                    // drawIt
                    positions[processor.id]?.run {
                        drawRect(
                            Color.LightGray,
                            Offset(startX, this + taskHeightStart),
                            Size(x - startX, taskHeight)
                        )
                    }
                    processorActivity.remove(processor.id)
                }
            }
        }
        // texts
        for (t in behaviour.allTicks) {
            // Same x as in the shapes pass, so each label lines up with its tick.
            val x = (offset + t.time) * tickLength
            for((f, featureValues) in t.features) {
                // Values flagged ignoreText get no label, even if they drew a link.
                for(feature in featureValues.filter { !it.ignoreText }) {
                    val srcY = positions[f]
                    if (srcY != null) {
                        // A non-blank value is shown as it is. Otherwise a non-null bufferValue is
                        // shown in brackets, for example 3 becomes "[3]".
                        if (feature.value.isNotBlank()) {
                            // Clip overflow and no width limit; the label starts at the tick and
                            // is centred on the middle of the row.
                            val content = textMeasurer.measure(
                                text = feature.value,
                                style = app.theme.smallText,
                                overflow = TextOverflow.Clip
                            )
                            drawText(
                                textLayoutResult = content,
                                topLeft = Offset(
                                    x,
                                    srcY + halfHeight - content.size.height / 2F
                                )
                            )
                        } else {
                            feature.bufferValue?.let {
                                val content = textMeasurer.measure(
                                    text = "[$it]",
                                    style = app.theme.smallText,
                                    overflow = TextOverflow.Clip
                                )
                                drawText(
                                    textLayoutResult = content,
                                    topLeft = Offset(
                                        x,
                                        srcY + halfHeight - content.size.height / 2F
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // Data values are drawn half a tick to the right of the tick; null values are skipped.
            for((d, wd) in t.data) {
                val srcY = positions[d]
                if (srcY != null && wd.value != null) {
                    val content = textMeasurer.measure(
                        text = wd.value.toString(),
                        style = app.theme.smallText,
                        overflow = TextOverflow.Clip
                    )
                    drawText(
                        textLayoutResult = content,
                        topLeft = Offset(
                            x+tickLength/2,
                            srcY+halfHeight- content.size.height/2f))
                }
            }
            // An error marks a tick-wide rounded box centred on x. It runs from lineHeight/8 down
            // to the bottom of the row, since 1/8 + 0.875 = 1.
            for((e,_) in t.errors) {
                val srcY = positions[e]
                if (srcY != null) {
                    drawRoundRect(app.theme.colors.error, Offset(x-tickLength/2f, srcY+lineHeight/8f), Size(tickLength, lineHeight*.875f), CornerRadius(4f,4f))
                }
            }
        }
    }
    // In repeat mode open spans are left undrawn at the end. Only without a repeat are they closed
    // at currentTime.
    if (repetition == null) {
        // if we do not repeat finish draw activity
        val maxTime = behaviour.currentTime
        // All spans still open end at the pixel x of the current time.
        val maxX = maxTime * tickLength
        // Each tracked thread's last state is drawn from its start up to maxX, with the same
        // colours as in the tick loop.
        tasksState.forEach { (thread, v) ->
            val startX = v.second
            val startY = positions[thread]
            if (startY != null) {
                val width = maxX - startX
                val color = when (v.first.state) {
                    ThreadState.Running -> Color.Black
                    ThreadState.Ready -> Colors.aadlColor
                    ThreadState.AwaitingResource, ThreadState.AwaitingReturn -> Colors.aadlAwaiting
                    ThreadState.DispatchJitter -> Color.Red
                    else -> null
                }
                if (color != null) {
                    drawRect(
                        color = color,
                        topLeft = Offset(startX, startY + taskHeightStart),
                        size = Size(width, taskHeight)
                    )
                }
            }
        }
        (featureActivity + dataActivity).forEach { (f, startX) ->
            positions[f]?.run {
                // Same band shape as a closed box, ending at maxX. With map plus, an id found in
                // both maps keeps its start from dataActivity.
                val path = Path()
                path.moveTo(startX, this + halfHeight)
                path.lineTo(startX + featureBevel, this + featureStartHeight + featureHeight)
                path.lineTo(maxX+featureBevel, this + featureStartHeight + featureHeight)
                path.lineTo(maxX+tickLength, this + halfHeight)
                path.lineTo(maxX+featureBevel, this + featureStartHeight)
                path.lineTo(startX +featureBevel, this + featureStartHeight)
                path.close()
                drawPath(path, Color.LightGray)

            }
        }
    }
}

// Draws the state bar of a thread, from its start to lastX; completed or unknown states draw nothing.
private fun DrawScope.drawThreadTick(
    positions: Map<String, Float>, lastX: Float,
    taskHeightStart: Float, taskHeight: Float, thread: String, taskInfo: Pair<ThreadData, Float>
) {
    // The pair holds the state to draw and the x its bar started at.
    val (data, startX) = taskInfo
    // A thread with no row draws nothing.
    val y = positions[thread] ?: return
    // The width is the distance from the bar's start to lastX.
    val width = lastX - startX

    // Uses the same state colours as drawTicks.
    val color = when (data.state) {
        ThreadState.Running -> Color.Black
        ThreadState.Ready -> Colors.aadlColor
        ThreadState.AwaitingResource, ThreadState.AwaitingReturn -> Colors.aadlAwaiting
        ThreadState.DispatchJitter -> Color.Red
        ThreadState.Suspended -> null // NOOP state
        else -> null
    }
    // A null colour draws nothing.
    color?.let {
        drawRect(it, Offset(startX, y + taskHeightStart), Size(width, taskHeight))
    }
}

// Draws a feature tick as an arrow-shaped band from startX to lastX.
private fun DrawScope.drawFeatureTick(
    positions: Map<String, Float>, halfHeight: Float,
    featureX: Float, featureHeightStart: Float, featureHeight: Float,
    lastX: Float, tickLength: Float, id: String, startX: Float
) {
    // An id with no row draws nothing.
    val y = positions[id] ?: return

    // featureX is the bevel width. The tip lies tickLength past lastX, and the band spans
    // featureHeightStart to featureHeightStart + featureHeight within the row.
    val rounded = Path().apply {
        moveTo(startX, y + halfHeight)
        lineTo(startX + featureX, y + featureHeightStart + featureHeight)
        lineTo(lastX + featureX, y + featureHeightStart + featureHeight)
        lineTo(lastX + tickLength, y + halfHeight)
        lineTo(lastX + featureX, y + featureHeightStart)
        lineTo(startX + featureX, y + featureHeightStart)
        close()
    }
    drawPath(rounded, Color.LightGray)
}

/**
 * Stores the zoom factor on the state.
 */
internal fun SimpleObnobexState.updateZoom(zoom: Float) {
    this.zoom = zoom
}

// Toggles automatic time scrolling; the colours show whether it is on.
@Composable
internal fun SimpleObnobexState.timeScrollButton(app: MuiApp) {
    // The button is a square twice the theme text height. It takes the off colours while
    // automaticTimeScroll is false and the primary colours while it is true.
    Button(
        modifier = Modifier.size(app.theme.textHeight.dp * 2f),
        colors = if (!automaticTimeScroll) app.theme.colors.offButton() else app.theme.colors.primaryButton(),
        shape = RoundedCornerShape(5.dp),
        contentPadding = PaddingValues(2.dp),
        onClick = { automaticTimeScroll = !automaticTimeScroll },
        content = ComposableSingletons.automaticScrollContent,
    )
}

/**
 * Hands this state, the behaviour and the flat tree rows to ObnobexDecorator. inner is passed
 * through as the row content.
 */
@Composable
internal fun SimpleObnobexState.SMThreadGantt(
    app: MuiApp,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    inner: @Composable (Modifier) -> Unit
) {
    ObnobexDecorator(app, this, behaviour, flatItems, inner)
}

// Layer 0 is the inner content, layer 1 the lines canvas.
@Composable
internal fun SMThreadGantt(
    inner: @Composable (Modifier) -> Unit,
    app: MuiApp,
    lineHeight: Float,
    state: ObnobexState,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    index: Int
) {
    // Any index other than 0 or 1 emits nothing.
    when (index) {
        0 -> inner(Modifier)
        // The lines canvas gets the row height, state, behaviour and flat rows it needs to place
        // its lines.
        1 -> LinesCanvas(app, lineHeight, state, behaviour, flatItems)
    }
}

// The content of a tree row: the item's icon and label.
@Composable
fun ObnobexChartView(modifier: Modifier, treeLineContext: TreeLineContext<MuiApp, ObnobexItem>) {
    // Children are centred vertically in the row.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The row content comes from itemContent, given the item, its parents and the app.
        ComposableSingletons.itemContent(treeLineContext.item, treeLineContext.parents, treeLineContext.app)
    }
}
