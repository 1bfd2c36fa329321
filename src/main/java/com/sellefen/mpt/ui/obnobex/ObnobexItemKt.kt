/*
 * Reads the flattened tree rows: positionsForIds gives each shown row's vertical offset by key,
 * and replacements maps feature ids to the component row standing for them.
 */
@file:JvmName("ObnobexItemKt")

package com.sellefen.mpt.ui.obnobex

import obnobex.ComponentKind
import com.sellefen.widget.tree.TreeFlatItem

internal val shownComponentKinds = listOf(
    ComponentKind.Processor,
    ComponentKind.Process,
    ComponentKind.Thread,
    ComponentKind.Data,
    ComponentKind.Bus,
    ComponentKind.Channel,
    ComponentKind.Message,
)

/**
 * The offset uses the index over all rows, so skipped placeholders still take a slot: with height
 * 20, the third row sits at 40.
 */
fun positionsForIds(
    behaviour: ObnobexBehaviour,
    flatItems: List<TreeFlatItem<ObnobexItem>>,
    height: Float,
): Map<String, Float> = flatItems.mapIndexedNotNull { index, item ->
    if (item.placeholder) null
    else behaviour.key(item.item, item.parents) to index * height
}.toMap()

// Maps feature ids to the id of the component that stands for them in the shown tree.
fun replacements(flatItems: List<TreeFlatItem<ObnobexItem>>): Map<String, String> = buildMap {
    flatItems.filterNot { it.placeholder }.forEach { flatItem ->
        flatItem.item.let { item ->
            if (item is ComponentItem && (item.component.kind == ComponentKind.Process || item.component.kind == ComponentKind.Message)) {
                // An unfolded process or message claims only features, a folded one allFeatures;
                // other components claim allFeatures only when folded.
                val features = if (flatItem.showsChildren) item.component.features else item.component.allFeatures
                features.forEach { put(it.id, item.component.id) }
            } else if (item is ComponentItem) {
                if (!flatItem.showsChildren) item.component.allFeatures.forEach { put(it.id, item.component.id) }
            }
        }
    }
}
