/*
 * Shows a held Obnobex value in Compose, along with ticks that arrive while an interactive service
 * runs. View converts the held value once through initialize. It draws a warning row for each
 * error message, then passes the obnobex, the converted ticks and the options to ObnobexView.
 * optionsType declares two option fields, typed real and boolean. Ticks are converted step by
 * step: dataTicks holds the raw tick values, and a LaunchedEffect appends their conversions to
 * extraTicks.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import obnobex.Obnobex
import obnobex.TickDescription
import obnobex.toObnobex
import obnobex.toTickDescription

import com.composables.icons.fontawesome.FontAwesome
import com.composables.icons.fontawesome.solid.ExclamationTriangle
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.booleanResolvedType
import com.sellefen.mpt.model.realResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.mpt.ui.model.run.InteractiveServiceRun
import com.sellefen.mpt.ui.plugin.Presenter
import com.sellefen.mpt.ui.plugin.PresenterOptions
import com.sellefen.mpt.ui.plugin.ValueHolder
import com.sellefen.widget.tool.initialize

class ObnobexPresenter : Presenter {
    override val optionsType = StructuredResolvedType(
        "mui::obnobex::ObnobexPresenterOptions", listOf(
            TypeWithName(null, obnobexZoomOptions, realResolvedType),
            TypeWithName(null, obnobexAutoScrollOptions, booleanResolvedType)
        )
    )

    @Composable
    override fun View(holder: ValueHolder, options: PresenterOptions, app: MuiApp) {
        val model by initialize(
            title = "Read Obnobex",
            app = app
        ) {
            // Only a value whose qualified name matches Obnobex.mptName is converted; any other
            // value shows an empty obnobex.
            if ((holder.value as Value).qualifiedName == Obnobex.mptName) {
                (holder.value as Value).toObnobex()
            } else {
                emptyObnobex
            }
        }
        // While initialize has produced no model, View returns early and draws nothing in this
        // composition.
        val obnobex = model ?: return

        if (obnobex.errorMessages.isNotEmpty()) {
            Column {
                obnobex.errorMessages.forEach {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            FontAwesome.Solid.ExclamationTriangle,
                            "Error",
                            modifier = Modifier.size(app.theme.textHeight.dp),
                            tint = app.theme.colors.error
                        )
                        Text("Error", color = app.theme.colors.error, style = app.theme.textHeader)
                        // Leading and trailing spaces and dashes are stripped, so "- bad tick -"
                        // shows as "bad tick".
                        Text(it.trim(' ', '-'), style = app.theme.text)
                    }
                }
            }
        }

        // The filter reruns only when the data list size changes; a holder that is not an
        // InteractiveServiceRun gives an empty list.
        val dataTicks =
            rememberSaveable(
                (holder as? InteractiveServiceRun)?.dataList?.size,
            ) {
                (holder as? InteractiveServiceRun)?.dataList?.filter { it.qualifiedName == TickDescription.mptName }
                    ?: listOf()
            }
        // Holds the converted ticks in the same order as dataTicks, so index i matches
        // dataTicks[i]; this is what lets the effect below skip ticks it has already converted.
        var extraTicks by rememberSaveable {
            mutableStateOf(listOf<TickDescription>())
        }

        // Converts only the newly received ticks; starts over when the data list shrank
        LaunchedEffect(dataTicks.size) {
            // If the data list shrank, for example from 5 to 3 ticks, the stale 5 entries are
            // dropped and indices 0 to 2 are converted again.
            if (extraTicks.size > dataTicks.size) {
                extraTicks = listOf()
            }
            // With 3 converted ticks and 5 raw ticks, only indices 3 and 4 are converted.
            for (i in extraTicks.size until dataTicks.size) {
                extraTicks = extraTicks + dataTicks[i].toTickDescription()
            }
        }
        ObnobexView(app, obnobex, extraTicks, options)
    }

}
