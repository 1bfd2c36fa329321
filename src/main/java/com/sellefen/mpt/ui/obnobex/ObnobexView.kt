/*
 * Draws a scrollable timeline for a tree of obnobex items, with one row per flattened tree line
 * and time running left to right in ticks. ObnobexView builds the behaviour and state, shows a
 * zoom slider and an auto-scroll toggle, and hands the tree to LazyTreeView. LinesCanvas turns the
 * zoom into pixels per tick and records pointer hover in a shared state. drawCanvasContent reads
 * that state on every frame and draws each row's life line, the tick markers and the current-time
 * and hover cursor lines. The drawing functions read the width, hover and scroll state but only
 * change them through the composables and pointer handlers.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import obnobex.Obnobex
import obnobex.TickDescription
import com.sellefen.mpt.ui.plugin.PresenterOptions
import com.sellefen.mpt.ui.view.text.Tooltip
import com.sellefen.widget.tree.LazyTreeView
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import com.sellefen.widget.split.SplitLayout
import com.sellefen.widget.split.SplitLayoutState
import com.sellefen.widget.tree.TreeFlatItem
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import com.sellefen.mpt.exe.format
import com.sellefen.ui.mpt.getAnnotated
import com.sellefen.widget.theme.Colors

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
    // Each ComponentItem branch has a guard on the component kind, and the branches are checked in
    // order. A ComponentItem whose kind is not Process, Channel or Thread falls through to the
    // else branch and gets only a baseline.
    when (item) {
        // We draw the ticks on a special line
        is TicksItem -> {
            // This is the width in pixels of the whole presented span. For example, 100 ticks at
            // 12 px per tick gives 1200 px.
            val displayWidth = tickLength * presentationTime

            // hoveredTick is null when nothing is hovered, and then every label on the step is
            // printed.
            val hoveredTick = hovered?.tick
            // This is to know if the tick under the mouse must be drawn
            val threshold = hoveredTick?.let {
                // The threshold is the rounded order of magnitude of the hovered tick. Tick 7
                // gives 1 and tick 250 gives 2, so labels that close to the cursor are skipped and
                // leave room for the cursor's own label. For tick 0, log10 is negative infinity,
                // which rounds to Int.MIN_VALUE, so no label is skipped.
                log10(it.toFloat()).roundToInt()
            } ?: 0

            // This baseline runs across the middle of the row.
            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )
            // The range includes both ends, so presentationTime + 1 marks are drawn and the last
            // one sits exactly at displayWidth.
            for (tick in 0..presentationTime) {
                val tickPosition = tick * tickLength
                // This is the fraction of the row height where the mark starts; the mark always
                // ends at the bottom, so a smaller fraction means a longer mark. Multiples of 10
                // take half the row, multiples of 5 a third, and other ticks a fifth.
                val tickLineHeight = when {
                    tick % 10 == 0 -> 1f / 2f
                    tick % 5 == 0 -> 2f / 3f
                    else -> 4f / 5f
                }

                // The mark is drawn from the chosen fraction down to the bottom of the row.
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
                // The label step depends on pixels per tick, and boundary values take the first
                // branch that matches: 5 px gives 20 and 15 px gives 10. At 12 px the step is 10,
                // so the labels are 0, 10, 20 and so on, minus any that fall inside the hover
                // threshold.
                if ((tick % step == 0)
                    && (hoveredTick == null || abs(hoveredTick - tick) > threshold)
                ) {
                    // Print the current value for this tick
                    val layout = textMeasurer.measure(tick.toString(), app.theme.monospaceText)
                    // The label is centred on the tick and its top is aligned with the top of the
                    // row.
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
                ?.majorFrame

            // Getting the slot for the process (should be only one)
            val slot = item.component.components.firstOrNull { it.kind == ComponentKind.Slot }
                ?.let {
                    // A slot is used only when both of its bounds are set; otherwise the process
                    // falls back to a bar across the whole span.
                    val start = it.slotStart
                    val end = it.slotEnd
                    if (start != null && end != null) {
                        arrayOf(start, end)
                    } else null
                }

            // If we have all the elements, we can draw correctly
            if (majorFrame != null && majorFrame > 0 && slot != null) {
                // The bar repeats once per major frame of the parent. The majorFrame > 0 check
                // keeps this loop from running forever. For example, with majorFrame 50, slot
                // 10..20 and presentationTime 120, bars start at ticks 10, 60 and 110, each 10
                // ticks wide.
                var time = 0
                while (time < presentationTime) {
                    // The bar starts at the slot start, measured from the start of the current
                    // frame.
                    val barStart = time + slot[0]

                    // The bar width is the slot length in pixels, and it is the same for every
                    // frame.
                    val displayWidth = (slot[1] - slot[0]) * tickLength
                    // The bar covers the middle half of the row, from one quarter to three
                    // quarters of its height.
                    scope.drawRect(
                        Color.Green,
                        Offset(barStart * tickLength, y + height / 4f),
                        Size(
                            displayWidth,
                            2f * height / 4f
                        )
                    )
                    // Move on to the start of the next major frame.
                    time += majorFrame
                }
            } else {
                // Default
                val displayWidth = tickLength * presentationTime

                // This bar is used when there is no parent component, no positive major frame or
                // no complete slot, and it spans the whole presented time.
                scope.drawRect(
                    Color.Green,
                    Offset(0f, y + height / 4f),
                    Size(displayWidth, 2f * height / 4f)
                )
            }
        }
        // Channel
        is ComponentItem if (item.component.kind == ComponentKind.Channel) -> {
            // Channels are always drawn as a bar across the whole span.
            val displayWidth = tickLength * presentationTime

            // The bar uses the same middle-half band as process slots.
            scope.drawRect(
                Color.Green,
                Offset(0f, y + height / 4f),
                Size(displayWidth, 2f * height / 4f)
            )
        }

        // Threads
        is ComponentItem if (item.component.kind == ComponentKind.Thread) -> {
            // Threads start with the same grey baseline as tick rows.
            val displayWidth = tickLength * presentationTime

            // The baseline is drawn first so the activation marks and outlines are drawn over it.
            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )

            // Draw the periodic ticks only
            val isPeriodic = item.component.isPeriodicThread
            // The period and the deadline are counted in ticks, the same unit as t and
            // currentTime.
            val period = item.component.period
            val deadline = item.component.deadline

            // The period must be positive because a range step of zero or less throws an
            // IllegalArgumentException.
            if (isPeriodic && period > 0) {
                // These are the activation times below presentationTime. For example, period 20
                // and presentationTime 100 give 0, 20, 40, 60 and 80.
                for (t in 0..<presentationTime step period) {
                    val tickPosition = t * tickLength

                    // Draw the deadline if the current time is between the activation time and
                    // the deadline
                    val showForCurrentTime = behaviour.repeatPeriod == null &&
                            t <= behaviour.currentTime && behaviour.currentTime <= t + deadline

                    // Highlight the current period if one is hovered
                    val showForHoveredTime = hovered?.tick?.let {
                        // Both ends of the window count. When the deadline is longer than the
                        // period, windows overlap and several outlines can show at once.
                        t <= it && it <= t + deadline
                    } == true

                    // An outline is drawn when either the live current time or the hovered tick
                    // falls inside this activation's deadline window.
                    if (showForCurrentTime || showForHoveredTime) {
                        // The outline's width is the deadline converted to pixels, starting at the
                        // activation time.
                        val displayWidth = tickLength * deadline

                        // The outline is drawn as a stroke one eighth of the row high, in the
                        // middle band used by the bars.
                        scope.drawRect(
                            Color.LightGray,
                            Offset(tickPosition, y + height / 4f),
                            Size(displayWidth, 2f * height / 4f),
                            style = Stroke(width = height / 8f)
                        )
                    }

                    // The activation mark is drawn after the outline, so it stays on top, and it
                    // spans from one eighth to seven eighths of the row height.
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

            // This plain baseline is the only thing drawn for items with no branch of their own.
            scope.drawLine(
                Color.LightGray,
                Offset(0f, y + height / 2f),
                Offset(displayWidth, y + height / 2f)
            )
        }
    }
}

// Draws one vertical tick line with its numeric label on the obnobex canvas.
private fun DrawScope.drawVerticalLineAtTick(
    tick: Int,
    tickLength: Float,
    textMeasurer: TextMeasurer,
    actualLineHeight: Float,
    color: Color
) {
    // x is in the same pixel units as the rows, because the tick is multiplied by pixels per tick.
    val x = tick * tickLength
    // The text is measured with the default style, not the monospace style used for the row
    // labels.
    val tickText = textMeasurer.measure(tick.toString())
    val textWidth = tickText.size.width.toFloat()
    val textHeight = tickText.size.height.toFloat()
    // The label is centred on x at the very top of the canvas.
    drawText(
        textLayoutResult = tickText,
        color = color,
        topLeft = Offset(x - textWidth / 2, 0f)
    )
    // The line starts below the first row plus half the label height. It ends at Float.MAX_VALUE,
    // so it runs past the bottom of any canvas height.
    drawLine(
        color = color,
        start = Offset(x, actualLineHeight + textHeight / 2),
        end = Offset(x, Float.MAX_VALUE)
    )
}

// Builds the behaviour and zoom state, then lays out the zoom label and slider,
// the optional auto-scroll tooltip and the tree.
@Composable
fun ObnobexView(
    app: MuiApp,
    obnobex: Obnobex,
    extraTicks: List<TickDescription>,
    options: PresenterOptions
) {
    // Keyed on obnobex, so a new obnobex rebuilds the behaviour; extraTicks only seeds it
    // here and later changes arrive through the effect below.
    val behaviour = rememberSaveable(obnobex) {
        // The behaviour is created from the obnobex and the extraTicks passed on the first
        // composition.
        ObnobexBehaviour(
            obnobex,
            extraTicks
        )
    }

    // The effect runs again whenever the extraTicks list changes and pushes the new list into the
    // behaviour that already exists.
    LaunchedEffect(extraTicks) {
        // This assigns the new extra ticks to the behaviour.
        behaviour.extraTicks = extraTicks
    }

    // This state holds the zoom, the scroll state, the automatic-scroll flag and the mouse
    // position used by the composables below.
    val state = rememberSaveable {
        SimpleObnobexState(
            behaviour,
            options
        )
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The toolbar is shown only when the screen option is set.
        if (state.options.screen) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy((-10).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label shows the zoom as a percentage, truncated: a zoom of 1.257 shows
                    // as 125%.
                    val zoomPercent = (state.zoom * 100.0f).toInt()
                    Text(
                        modifier = Modifier
                            .width(app.theme.textHeight.dp * 6),
                        text = "Zoom $zoomPercent%",
                        style = app.theme.monospaceText
                    )
                    // The slider moves between 0.2 and 3.0, and every change goes straight to
                    // updateZoom, so the canvas scale follows while the slider is dragged.
                    Slider(
                        modifier = Modifier
                            .width(150.dp).scale(0.8f),
                        value = state.zoom,
                        onValueChange = {
                            state.updateZoom(it)
                        },
                        valueRange = 0.2f..3.0f,
                        colors = app.theme.colors.sliderColors(),
                        onValueChangeFinished = { }
                    )
                }
                // The toggle is hidden when the behaviour has a repeatPeriod.
                if (behaviour.repeatPeriod == null) {
                    // no auto scroll for repeated chronograms
                    Tooltip(
                        text = "Automatic scroll",
                        app = app
                    ) {
                        // Each click flips automaticTimeScroll, which LinesCanvas reads to decide
                        // whether to follow the end of the timeline.
                        OutlinedButton(
                            onClick = { state.automaticTimeScroll = !state.automaticTimeScroll },
                            shape = CircleShape
                        ) {
                            // The button's contents show the mode: the text "Manual", or the text
                            // "Auto" with a spinner.
                            if (!state.automaticTimeScroll) {
                                Text(
                                    "Manual",
                                    style = app.theme.lightText,
                                    color = MaterialTheme.colors.onError.copy(alpha = 0.7f)
                                )
                            } else {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Text(
                                        "Auto",
                                        style = app.theme.lightText,
                                        color = MaterialTheme.colors.onError.copy(alpha = 0.7f)
                                    )
                                    // The small spinning indicator shows that automatic scrolling
                                    // is on.
                                    CircularProgressIndicator(
                                        modifier = Modifier
                                            .size(20.dp),
                                        color = MaterialTheme.colors.onError.copy(alpha = 0.7f),
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each tree line is drawn by ObnobexChartView. The decorator passes the flattened items
        // and the inner tree content to state.SMThreadGantt.
        LazyTreeView(
            app = app,
            behaviour = behaviour,
            state = state,
            linePresenter = { treeLineContext, _ ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // This exposes the state's mouse position to ObnobexChartView through
                    // ObnobexLocalMousePosition.
                    CompositionLocalProvider(
                        ObnobexLocalMousePosition provides state.mousePositionOnObnobex
                    ) {
                        ObnobexChartView(
                            modifier = Modifier.fillMaxSize(),
                            treeLineContext
                        )
                    }
                }
            },
            clickPresenter = { },
            decorator = { flatItems, inner -> state.SMThreadGantt(app, behaviour, flatItems, inner) }
        )
    }
}

// Lays out a split pane whose height follows the number of flattened obnobex rows.
@Composable
fun ObnobexDecorator(
    app: MuiApp,
    state: ObnobexState,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    inner: @Composable (Modifier) -> Unit,
) {

    // The row height is in dp and must match the row height used by the canvas for the rows to
    // line up.
    val lineHeight = 20f
    // The height grows with the number of flattened rows. For example, 12 rows give 240 dp.
    val totalHeight = (flatItems.size * lineHeight).dp
    // The split state survives recomposition, and its single initial divider sits at a quarter of
    // the width.
    val splitLayoutState = rememberSaveable {
        SplitLayoutState(
            initialOrientation = Orientation.Horizontal,
            initialDividerCount = 2,
            initialPositions = listOf(.25f)
        )
    }
    // The pane is 20 dp taller than the rows, and the content lambda is called once for each pane
    // index.
    SplitLayout(
        theme = app.theme,
        state = splitLayoutState,
        modifier = Modifier.height(20.dp + totalHeight).fillMaxWidth()
    ) { index ->
        SMThreadGantt(inner, app, lineHeight, state, behaviour, flatItems, index)
    }

}

/**
 * Draws the obnobex lines on a horizontally scrollable canvas, tracks the hovered line
 * and shows the error messages of the hovered tick.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LinesCanvas(
    app: MuiApp,
    lineHeight: Float = 20f,
    state: ObnobexState,
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
) {
    // This is the number of pixels per dp.
    val density = LocalDensity.current.density

    val textMeasurer = rememberTextMeasurer()

    val startPadding = 8.dp

    // This is the number of pixels per tick. At zoom 1.0 and density 2 it is 24 px.
    val timeLength = state.zoom * 12f * density

    // The width in pixels is 200 until the first layout pass reports the real size.
    val availableWidth = rememberSaveable {
        mutableStateOf(200f)
    }
    // obnobexWidth works in pixels, so dividing by density turns it into dp before the padding
    // on both sides is added.
    val totalWidth = startPadding * 2 + (behaviour.obnobexWidth(availableWidth.value, timeLength).dp / density)
    // The canvas height matches ObnobexDecorator: one 20-unit line for each flattened row.
    val totalHeight = (flatItems.size * lineHeight).dp

    // The same hover state is written by the pointer handler and read by the drawing code and the
    // error text.
    val hovered = rememberSaveable {
        mutableStateOf<Hovered?>(null)
    }
    // Each layout pass stores the measured width of the box, and that width drives the presented
    // time and the canvas width.
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned { coordinates ->
            onCanvasSizeChanged(availableWidth, coordinates)
        }
    ) {
        // This is the row height in pixels, the unit used by both the hover maths and the drawing
        // code.
        val lineHeightDensity = lineHeight * LocalDensity.current.density
        // The replacements and positions are recomputed on each composition from the current rows
        // and are passed only to drawTicks.
        val replacements = replacements(flatItems)
        val positions = positionsForIds(behaviour, flatItems, lineHeightDensity)

        // Follows the newest time only when the obnobex does not repeat and automatic scrolling
        // is on.
        if (behaviour.repeatPeriod == null && state.automaticTimeScroll) {
            // When the content grows, maxValue changes and the effect starts again, so the view
            // keeps following the newest time.
            val maxValue: Int = state.timeScrollState.maxValue
            // The effect is keyed on maxValue and on the automatic-scroll flag.
            LaunchedEffect(maxValue, state.automaticTimeScroll,) {

                // The scroll animates to the far right end.
                state.timeScrollState.animateScrollTo(maxValue)

                // This records where the automatic scroll last went.
                state.lastScrollTo = maxValue

            }
        }

        // The handler is rebuilt when any value it captures changes, so it never maps pixels with
        // an old zoom or an old row list.
        val hoverCallback = remember(timeLength, flatItems, lineHeightDensity, behaviour, hovered) {

            { scope: AwaitPointerEventScope, event: PointerEvent ->
                onHoverEvent(
                    timeLength, flatItems, lineHeightDensity, behaviour, hovered, scope, event
                )
            }
        }

        // The padding comes after the size and before the pointer modifiers, so pointer x = 0
        // falls on tick 0 of the drawing.
        Canvas(
            modifier = Modifier
                .horizontalScroll(state.timeScrollState)
                .size(totalWidth, totalHeight)
                .padding(horizontal = startPadding)
                .onPointerEvent(PointerEventType.Enter, onEvent = hoverCallback)
                .onPointerEvent(PointerEventType.Move, onEvent = hoverCallback)
                .onPointerEvent(PointerEventType.Exit, onEvent = hoverCallback)
        ) {
            // All drawing happens in drawCanvasContent, which reads the hover state on each frame.
            drawCanvasContent(
                behaviour,
                timeLength,
                flatItems,
                app,
                lineHeightDensity,
                textMeasurer,
                positions,
                replacements,
                availableWidth,
                hovered
            )
        }

        if (state.options.screen) {
            // The scrollbar shares timeScrollState with the canvas, so both move together.
            HorizontalScrollbar(
                rememberScrollbarAdapter(state.timeScrollState),
                modifier = Modifier.align(Alignment.BottomCenter)
            )
            // When a row and a tick are both hovered, the error messages recorded for that row at
            // that time are shown at the bottom.
            hovered.value?.let {
                val hoverId = it.id
                val hoverTime = it.tick
                if (hoverId != null && hoverTime != null) {
                    // The hovered tick must match an entry's time exactly, and its errors are
                    // looked up by the row key.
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

// Keeps the available canvas width in sync with the laid-out size.
private fun onCanvasSizeChanged(availableWidth: MutableState<Float>, coordinates: LayoutCoordinates) {
    // The size is in pixels, the same unit as tickLength.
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
    // Other pointer event types leave the hover state as it is.
    when (event.type) {

        PointerEventType.Enter,
        PointerEventType.Move -> {

            // Only the first pointer change of the event is used.
            val change =
                event.changes.firstOrNull()

            if (change != null) {

                val x = change.position.x
                val y = change.position.y

                // The tick is rounded to the nearest whole tick, with halves going to the even
                // number. At 12 px per tick, x = 30 gives 2.5, which becomes 2, and x = 31 gives
                // 3.
                val tick =
                    Math.rint(
                        (x / tickLength).toDouble()
                    ).toInt()

                // The row is the whole number of row heights in y, rounded down. For example, y =
                // 45 with 20 px rows gives row 2. A y that is negative or below the last row, and
                // any placeholder row, gives a null id.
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

                // A Hovered value is stored even with a null id, so the cursor line still shows
                // between rows.
                hovered.value =
                    Hovered(tick, itemId)
            }
        }

        PointerEventType.Exit -> {

            // Clearing the hover state removes the cursor line and the error text.
            hovered.value = null
        }
    }
}

/**
 * Draws the life lines of the non-placeholder rows, then the tick markers, the current-time line
 * and the hover line, with each layer drawn over the one before. Any throwable thrown while
 * drawing is caught, and the formatted error text is drawn at the top left instead.
 */
private fun DrawScope.drawCanvasContent(
    behaviour: ObnobexBehaviour,
    tickLength: Float,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    app: MuiApp,
    actualLineHeight: Float,
    textMeasurer: TextMeasurer,
    positions: Map<String, Float>,
    replacements: Map<String, String>,
    availableWidth: MutableState<Float>,
    hovered: MutableState<Hovered?>
) {

    // The presented time depends on both the width and the zoom, so it changes when either one
    // changes.
    val presentationTime =
        behaviour.presentationTime(
            availableWidth.value,
            tickLength
        )

    try {

        // Each row's top is its index times the row height, and placeholder rows still take up
        // their slot.
        flatItems.forEachIndexed { rowIndex, flatItem ->

            if (!flatItem.placeholder) {

                drawLifeLine(
                    behaviour,
                    flatItem.item,
                    flatItem.parents,
                    app,
                    this,
                    presentationTime,
                    tickLength,
                    actualLineHeight,
                    rowIndex * actualLineHeight,
                    hovered.value,
                    textMeasurer
                )
            }
        }

        // The tick markers are drawn after all the rows so they appear on top of the life lines.
        drawTicks(
            behaviour,
            app,
            presentationTime,
            actualLineHeight,
            tickLength,
            textMeasurer,
            positions,
            replacements
        )

        // The current-time line appears only for timelines that do not repeat, in
        // Colors.aadlColor.
        if (behaviour.repeatPeriod == null) {

            drawVerticalLineAtTick(
                behaviour.currentTime,
                tickLength,
                textMeasurer,
                actualLineHeight,
                Colors.aadlColor
            )
        }

        // The hover line is drawn last, in black, at the rounded hovered tick.
        hovered.value?.tick?.let {

            drawVerticalLineAtTick(
                it,
                tickLength,
                textMeasurer,
                actualLineHeight,
                Color.Black
            )
        }

    } catch (t: Throwable) {

        // The formatted throwable replaces the rest of the drawing and starts at the origin of the
        // canvas.
        drawText(
            textMeasurer,
            format(t, true, false).getAnnotated(),
            topLeft = Offset.Zero
        )
    }
}
