package com.sellefen.mpt.ui.obnobex

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText

// Draws one vertical tick line with its numeric label on the obnobex canvas.
private fun DrawScope.drawVerticalLineAtTick(
    tick: Int,
    tickLength: Float,
    textMeasurer: TextMeasurer,
    actualLineHeight: Float,
    color: Color
) {
    // Tick 5 with tickLength 10f gives x = 50f.
    val x = tick * tickLength
    val tickText = textMeasurer.measure(tick.toString())
    val textWidth = tickText.size.width.toFloat()
    val textHeight = tickText.size.height.toFloat()
    // Shifting left by half the width centres the label on x.
    drawText(
        textLayoutResult = tickText,
        color = color,
        topLeft = Offset(x - textWidth / 2, 0f)
    )
    // Ending at Float.MAX_VALUE carries the line past any canvas height; it starts half a label
    // height below actualLineHeight.
    drawLine(
        color = color,
        start = Offset(x, actualLineHeight + textHeight / 2),
        end = Offset(x, Float.MAX_VALUE)
    )
}
