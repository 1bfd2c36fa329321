// Stand-in for the host's widget theme (com.sellefen.widget.theme), which is not available here:
// plain text styles and colours.
package com.sellefen.widget.theme

import androidx.compose.material.ButtonDefaults
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class Theme(
    val textHeight: Int = 14,
    val text: TextStyle = TextStyle(fontSize = 12.sp),
    val textHeader: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
    val lightText: TextStyle = TextStyle(fontSize = 11.sp),
    val smallText: TextStyle = TextStyle(fontSize = 10.sp),
    val monospaceText: TextStyle = TextStyle(fontSize = 12.sp, fontFamily = FontFamily.Monospace),
    val colors: ThemeColors = ThemeColors(),
)

class ThemeColors(
    val error: Color = Color(0xFFC62828),
    val primary: Color = Color(0xFF1565C0),
) {
    @Composable
    fun sliderColors() = SliderDefaults.colors(thumbColor = primary, activeTrackColor = primary)

    @Composable
    fun primaryButton() = ButtonDefaults.buttonColors(backgroundColor = primary, contentColor = Color.White)

    @Composable
    fun offButton() = ButtonDefaults.buttonColors(backgroundColor = Color.LightGray, contentColor = Color.Black)
}

object Colors {
    val aadlColor = Color(0xFF1E88E5)
    val aadlAwaiting = Color(0xFFFFB300)
}
