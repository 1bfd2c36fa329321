/*
 * Holds shared composable lambdas for the tree UI: one draws an item row as an optional icon plus
 * a themed label, the other draws the automatic-scroll button. Keeping them as fields of one
 * object means callers reuse the same lambda instances across compositions.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composables.icons.fontawesome.FontAwesome
import com.composables.icons.fontawesome.solid.AngleDoubleRight
import com.sellefen.mpt.ui.model.MuiApp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletons {
    // Row content for a obnobex item: optional icon followed by its label
    @JvmField
    val itemContent: @Composable ((ObnobexItem, List<ObnobexItem>, MuiApp) -> Unit) =
        { item: ObnobexItem, _: List<ObnobexItem>, app: MuiApp ->
                val icon = remember { iconForComponent(item) }
                icon?.let { Image(it, contentDescription = item::class.simpleName.toString(), Modifier.padding(end = 4.dp)) }
                Text(labelForComponent(item), style = app.theme.text)
            }

    // Content of the automatic scroll button
    @JvmField
    val automaticScrollContent: @Composable (RowScope.() -> Unit) =
        {
                Icon(FontAwesome.Solid.AngleDoubleRight, contentDescription = "AutomaticScroll",
                    modifier = Modifier.fillMaxSize())
            }
}
