/*
 * Adapts an obnobex model to the tree widget: the ticks row comes first, then the root component's
 * children, with each item supplying its own children. Feature destinations and sources, thread
 * major frames and thread slot starts are read once at construction. The latest tick and the
 * repeat period set the span of time shown and its width.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.ContextMenuItem
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import obnobex.Obnobex
import obnobex.ComponentKind
import obnobex.TickDescription
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.widget.tree.TreeBehaviour
import kotlin.math.max
import kotlin.math.roundToInt

class ObnobexBehaviour(
    val obnobex: Obnobex,
    initialExtraTicks: List<TickDescription>,
) : TreeBehaviour<MuiApp, ObnobexItem> {

    /**
     * Held in Compose state so reassigning the list redraws the obnobex; replace the list
     * rather than change it in place.
     */
    var extraTicks: List<TickDescription> by mutableStateOf(initialExtraTicks)
    val root = ComponentItem(obnobex.root)

    /**
     * Largest repeat period, or null when there are none, which makes presentationTime follow the
     * current time instead.
     */
    val repeatPeriod = obnobex.repeatPeriod.values.maxOrNull()

    val allDestinations: Map<String, List<String>> = obnobex.root.featuresToDestinations()
    val allSources: Map<String, List<String>> = obnobex.root.featuresToSources()

    // Each thread inherits the major frame of the processor it runs on.
    val allMajorFrame: Map<String, Int> = buildMap {
        // A processor without a major frame adds nothing; a repeated thread id keeps the last
        // value put.
        obnobex.root.allComponents
            .filter { it.kind == ComponentKind.Processor }
            .forEach { processor ->
                processor.majorFrame?.let { majorFrame ->
                    processor.allComponents
                        .filter { it.kind == ComponentKind.Thread }
                        .forEach { put(it.id, majorFrame) }
                }
            }
    }

    // Each thread of a process starts at the start of the process's first slot.
    val allSlotStarts: Map<String, Int> = buildMap {
        obnobex.root.allComponents
            .filter { it.kind == ComponentKind.Process }
            .forEach { process ->
                val slot = process.components.firstOrNull { it.kind == ComponentKind.Slot }
                if (slot != null) process.components.filter { it.kind == ComponentKind.Thread }
                    .forEach { thread ->
                        slot.slotStart?.let { slotStart -> put(thread.id, slotStart) }
                    }
            }
    }

    val allTicks: List<TickDescription> get() = obnobex.ticks + extraTicks

    val currentTime: Int get() {
        // Uses each list's last tick, so this is the latest time only if the lists are in time
        // order; an empty list counts as 0.
        val latestScheduledTick = obnobex.ticks.lastOrNull()?.time ?: 0
        val latestExtraTick = extraTicks.lastOrNull()?.time ?: 0
        return max(latestScheduledTick, latestExtraTick)
    }

    // Without a repeat period, keeps half a screen ahead of the current time;
    // otherwise rounds the visible span up to whole repeat periods.
    fun presentationTime(availableWidth: Float, tickLength: Float): Int {
        val sizeWidthInTime = (availableWidth / tickLength).roundToInt()
        return if (repeatPeriod == null) {
            // E.g. a span of 50 (width 500, tick length 10) at current time 80 gives 105; at time
            // 10 it gives 50.
            max(currentTime + sizeWidthInTime / 2, sizeWidthInTime)
        } else {
            (sizeWidthInTime / repeatPeriod + 1) * repeatPeriod
        }
    }

    fun obnobexWidth(availableWidth: Float, tickLength: Float): Float {
        val presentation = presentationTime(availableWidth, tickLength)
        return presentation * tickLength
    }

    override suspend fun roots(app: MuiApp): List<ObnobexItem> = buildList {
        add(TicksItem)
        addAll(children(root, emptyList(), app))
    }

    /**
     * Parents are ignored, so keys must be unique across the whole tree.
     */
    override fun key(item: ObnobexItem, parents: List<ObnobexItem>): String = item.key

    override suspend fun children(
        item: ObnobexItem,
        parents: List<ObnobexItem>,
        app: MuiApp,
    ): List<ObnobexItem> = item.children

    override suspend fun menu(
        item: ObnobexItem,
        parents: List<ObnobexItem>,
        app: MuiApp,
    ): List<ContextMenuItem> {
        return emptyList()
    }

    override suspend fun onClick(item: ObnobexItem, app: MuiApp) {
        super.onClick(item, app)
    }
}
