/*
 * Checks the helpers that find connections between features, choose which tree row stands for a
 * hidden feature, place rows by id and list a component's child rows. All of them run on the
 * sample's components, reached by index.
 */
package com.sellefen.mpt.ui.obnobex

import com.sellefen.widget.tree.TreeFlatItem
import example.ACC
import example.CPU
import example.D
import example.IN
import example.IN3
import example.OUT
import example.P
import example.T1
import example.T2
import example.sampleObnobex
import obnobex.Component
import obnobex.ComponentKind
import obnobex.Feature
import obnobex.FeatureDirection
import obnobex.FeatureKind
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilTest {
    private val sample = sampleObnobex()
    /**
     * The indices follow the sample: cpu is root's first component, p is cpu's first, and p's
     * children are slot, t1, t2 and d, so t1 is at index 1.
     */
    private val cpu = sample.root.components[0]
    private val p = cpu.components[0]
    private val t1 = p.components[1]
    private val t2 = p.components[2]

    /**
     * Builds one tree row for a component. showsChildren false makes a folded row, and placeholder
     * marks a row that replacements and positionsForIds skip.
     */
    private fun row(component: Component, showsChildren: Boolean, placeholder: Boolean = false) =
        TreeFlatItem<ObnobexItem>(ComponentItem(component), listOf(), showsChildren, placeholder = placeholder)

    @Test
    fun featuresToFollowsConnectionsThroughHardwareLevels() {
        val destinations = sample.root.featuresToDestinations()
        val sources = sample.root.featuresToSources()
        assertEquals(setOf(IN, IN3), destinations.getValue(OUT).toSet())
        assertEquals(listOf(ACC), destinations[D])
        // A feature with no outgoing connection still has an entry, an empty list.
        assertEquals(listOf<String>(), destinations[IN])
        assertEquals(listOf(OUT), sources[IN3])
        assertEquals(listOf(D), sources[ACC])
    }

    @Test
    fun replacementsFollowFolding() {
        // processOut is p's own feature, which never gets a row of its own.
        val processOut = "$P.out"
        // A folded component stands for every nested feature.
        assertEquals(mapOf(processOut to CPU, OUT to CPU, IN to CPU, ACC to CPU), replacements(listOf(row(cpu, false))))
        // Unfolded, only a process stands for its own features.
        assertEquals(mapOf(processOut to P), replacements(listOf(row(cpu, true), row(p, true), row(t2, true))))
        // A deeper folded row overwrites its parent's replacement; placeholders count for nothing.
        assertEquals(
            mapOf(processOut to P, OUT to P, IN to T2, ACC to T2),
            replacements(listOf(row(p, false), row(t2, false), row(cpu, false, placeholder = true))),
        )
        // Like a process, a message stands for its own feature even when unfolded. When folded, it
        // also stands for the feature of the data nested in it.
        val feature = Feature("m.f", "f", FeatureKind.EventPort, FeatureDirection.Out)
        val inner = Component("m.d", "d", ComponentKind.Data, features = listOf(feature.copy(id = "m.d.f")))
        val message = Component("m", "m", ComponentKind.Message, components = listOf(inner), features = listOf(feature))
        assertEquals(mapOf("m.f" to "m"), replacements(listOf(row(message, true))))
        assertEquals(mapOf("m.f" to "m", "m.d.f" to "m"), replacements(listOf(row(message, false))))
    }

    @Test
    fun positionsSkipPlaceholdersButKeepTheirSlot() {
        val rows = listOf(
            TreeFlatItem<ObnobexItem>(TicksItem, listOf()),
            row(cpu, true, placeholder = true),
            TreeFlatItem<ObnobexItem>(FeatureItem(t1, t1.features[0]), listOf()),
        )
        // The placeholder row yields no id but still takes its 20 px, so OUT, in the third row,
        // sits at 40.
        assertEquals(mapOf("Ticks" to 0f, OUT to 40f), positionsForIds(ObnobexBehaviour(sample, listOf()), rows, 20f))
    }

    @Test
    fun componentChildrenAreShownComponentsThenFeaturesButNoProcessFeatures() {
        // p's children leave out the slot and p's own feature. t2's children are its two features,
        // in order.
        assertEquals(listOf(T1, T2, D), ComponentItem(p).children.map { it.key })
        assertEquals(listOf(IN, ACC), ComponentItem(t2).children.map { it.key })
    }
}
