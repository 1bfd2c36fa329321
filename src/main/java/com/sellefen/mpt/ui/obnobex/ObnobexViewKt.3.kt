package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import obnobex.ThreadData
import obnobex.ThreadState
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.widget.theme.Colors

// Draws the state bar of a thread, from its start to lastX; completed or unknown states draw nothing.
private fun DrawScope.drawThreadTick(
    positions: Map<String, Float>, lastX: Float,
    taskHeightStart: Float, taskHeight: Float, thread: String, taskInfo: Pair<ThreadData, Float>
) {
    val (data, startX) = taskInfo
    // A thread with no row position is skipped.
    val y = positions[thread] ?: return
    // Width spans the state's start to lastX; startX 40 and lastX 100 give a 60-wide bar.
    val width = lastX - startX

    val color = when (data.state) {
        ThreadState.Started -> Color.Black
        ThreadState.Running -> Colors.aadlColor
        ThreadState.AwaitingDispatch, ThreadState.AwaitingReference -> Colors.aadlAwaiting
        ThreadState.Aborted -> Color.Red
        ThreadState.Completed -> null // NOOP state
        else -> null
    }
    // Only states with a colour produce a rectangle.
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
    // A feature with no row position is skipped.
    val y = positions[id] ?: return

    // Six-point band: it starts at mid-height on startX, runs out by featureX along the bottom
    // edge to lastX, comes to a tip at lastX + tickLength, then returns along the top edge.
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

internal fun SimpleObnobexState.updateZoom(zoom: Float) {
    this.zoom = zoom
}

// Toggles automatic time scrolling; the colours show whether it is on.
@Composable
internal fun SimpleObnobexState.timeScrollButton(app: MuiApp) {
    val t = app.theme.textHeight
    Button(
        modifier = Modifier.size(t.dp * 2f),
        colors = if (!automaticTimeScroll) app.theme.colors.offButton() else app.theme.colors.primaryButton(),
        shape = RoundedCornerShape(5.dp),
        contentPadding = PaddingValues(2.dp),
        onClick = { automaticTimeScroll = !automaticTimeScroll },
    ) {
        Icon("time-autoscroll".vector, "auto scroll", tint = icon)
    }
}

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
    // Any index other than 0 or 1 renders nothing.
    when (index) {
        0 -> inner(Modifier)
        1 -> LinesCanvas(app, lineHeight, state, behaviour, flatItems)
    }
}
