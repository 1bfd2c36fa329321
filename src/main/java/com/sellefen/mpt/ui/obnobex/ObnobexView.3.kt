package com.sellefen.mpt.ui.obnobex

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
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.mpt.ui.plugin.PresenterOptions
import com.sellefen.mpt.ui.view.text.Tooltip
import com.sellefen.widget.tree.LazyTreeView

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
        ObnobexBehaviour(
            obnobex,
            extraTicks
        )
    }

    // Runs after composition whenever extraTicks changes, so the frame that brings a new list
    // still renders with the previous ticks.
    LaunchedEffect(extraTicks) {
        behaviour.extraTicks = extraTicks
    }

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
        // The zoom and scroll header appears only when the options ask for screen output; the tree
        // below is always shown.
        if (state.options.screen) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // scale(0.8f) shrinks only the drawing, leaving about 15dp of empty layout on each
                // side of the 150dp slider; the negative spacing pulls it back toward the label.
                Row(
                    horizontalArrangement = Arrangement.spacedBy((-10).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Truncated to a whole percentage, e.g. zoom 1.257 shows "Zoom 125%"; the
                    // slider range gives 20% to 300%.
                    val textElement = (state.zoom * 100.0f).toInt()
                    Text(
                        modifier = Modifier
                            .width(app.theme.textHeight.dp * 6),
                        text = "Zoom $textElement%",
                        style = app.theme.monospaceText
                    )
                    Slider(
                        modifier = Modifier
                            .width(150.dp).scale(0.8f),
                        value = state.zoom,
                        onValueChange = {
                            state.zoom = state.zoom + it * state.options.zoomDelta
                        },
                        valueRange = 0.2f..3.0f,
                        colors = app.theme.colors.sliderColors(),
                        onValueChangeFinished = { }
                    )
                }
                if (behaviour.repeatPeriod == null) {
                    // no auto scroll for repeated chronograms
                    Tooltip(
                        text = "Automatic scroll",
                        app = app
                    ) {
                        OutlinedButton(
                            onClick = { state.autoScroll = !state.autoScroll },
                            shape = CircleShape
                        ) {
                            // The button label reflects the current mode; the spinner marks auto
                            // scroll as active.
                            if (!state.autoScroll) {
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
        // Each tree line is drawn as a full-size chart view; clicks on lines do nothing.
        LazyTreeView(
            app = app,
            behaviour = behaviour,
            state = state,
            linePresenter = { treeLineContext, _ ->
                Box(
                    modifier = Modifier.fillMaxSize().padding(0.dp, 0.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Every tree line reads the shared mouse position from the state through this
                    // local instead of taking it as a parameter.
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
            clickPresenter = { }
        )
    }
}
