// Stand-in for the host program's tooltip (com.sellefen.mpt.ui.view.text), which is not available
// here.
package com.sellefen.mpt.ui.view.text

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sellefen.mpt.ui.model.MuiApp

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Tooltip(text: String, app: MuiApp, content: @Composable () -> Unit) {
    TooltipArea(tooltip = {
        Surface(elevation = 4.dp) { Text(text, Modifier.padding(4.dp), style = app.theme.text) }
    }) { content() }
}
