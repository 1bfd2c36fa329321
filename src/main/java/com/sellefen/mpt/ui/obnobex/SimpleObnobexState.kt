/*
 * Holds the UI state of an obnobex tree view on top of a generic tree-state snapshot. It adds a
 * horizontal time scroll, zoom, an auto-scroll flag, the last scroll target and the hover
 * position. Zoom and auto-scroll are read from the presenter options once, at construction. Each
 * later set updates the Compose state, writes the value back into the options and calls the
 * updater, so the saved value survives into later instances.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.sellefen.mpt.exe.value.getValue
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.mpt.ui.plugin.PresenterOptions
import com.sellefen.widget.tree.SimpleDefaultTreeStateSnapshot

class SimpleObnobexState(
    obnobexBehaviour: ObnobexBehaviour,
    override val options: PresenterOptions,
    initialSelection: List<ObnobexItem> = listOf(),
    override val verticalState: LazyListState = LazyListState(),
    expanded: SnapshotStateMap<Any, Boolean> = mutableStateMapOf(),
    expandedDefault: (ObnobexItem) -> Boolean = {
        it is ComponentItem && it.component.kind in defaultUnfoldKind
    },
) : ObnobexState,
    SimpleDefaultTreeStateSnapshot<MuiApp, ObnobexItem, LazyListState>(
        obnobexBehaviour,
        mutableStateOf(verticalState),
        initialSelection,
        expanded,
        expandedDefault,
    ) {

    override val timeScrollState: ScrollState = ScrollState(0)


    // Falls back to true when the option is absent or not a boolean.
    private var automaticTimeScrollState by mutableStateOf(
        options.options.valueAt(obnobexAutoScrollOptions)?.asBooleanOrNull ?: true
    )

    // Falls back to 1.0 when the option is absent or not numeric.
    private var zoomState by mutableStateOf(
        options.options.valueAt(obnobexZoomOptions)?.asDoubleOrNull?.toFloat() ?: 1.0f
    )

    override var automaticTimeScroll: Boolean
        get() = automaticTimeScrollState
        set(value) {
            automaticTimeScrollState = value
            options.options.assignField(obnobexAutoScrollOptions, value.getValue())
            // The updater gets the whole options object, so assignField has to run first.
            options.updater(options.options)
        }

    override var zoom: Float
        get() = zoomState
        set(value) {
            zoomState=value
            options.options.assignField(obnobexZoomOptions, value.toDouble().getValue())
            options.updater(options.options)
        }

    override var lastScrollTo: Int by mutableStateOf(0)

    override var mousePositionOnObnobex: Hovered? by mutableStateOf(null)


}
