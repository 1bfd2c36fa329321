/*
 * Drives the real obnobex presenter in an 800 by 600 dp Compose test window, then checks its text
 * nodes, its pixels and the options it hands back. show converts an Obnobex with the test context,
 * gets the presenter from the factory and waits for the Ticks row. chartPoint and isDarkAt turn a
 * tick and a tree row into a screen pixel and test whether something dark is drawn there. Every
 * options object records each update the presenter sends into updated, where tests read the last
 * pair.
 */
package com.sellefen.mpt.ui.obnobex

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.unit.dp
import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.getValue
import com.sellefen.mpt.ui.model.MuiApp
import com.sellefen.mpt.ui.model.run.InteractiveServiceRun
import com.sellefen.mpt.ui.plugin.PresenterOptions
import example.CPU
import example.obnobexContext
import example.sampleObnobex
import obnobex.Obnobex
import obnobex.TickDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

// The tree rows of the sample: Ticks, cpu, p, t1 (3), out, t2 (5), in, acc, d, dsp, q, t3, in, bus.
class ObnobexPresenterTest {
    @get:Rule
    val rule = createComposeRule()

    private val context = obnobexContext()
    /**
     * One pair per update, zoom first and auto-scroll second; a field that is absent gives null.
     */
    private val updated = mutableListOf<Pair<Double?, Boolean?>>()

    private fun options(zoom: Double? = null, autoScroll: Boolean? = null): PresenterOptions {
        val type = ObnobexPresenter().optionsType
        // A null argument becomes NullValue through getValue, so the option starts unset. With
        // zoom unset the view shows Zoom 100%.
        val fields = listOf(FieldValue(obnobexZoomOptions, zoom.getValue()), FieldValue(obnobexAutoScrollOptions, autoScroll.getValue()))
        return PresenterOptions(StructureValue(fields, type)) {
            updated += it.valueAt(obnobexZoomOptions)?.asDoubleOrNull to it.valueAt(obnobexAutoScrollOptions)?.asBooleanOrNull
        }
    }

    private fun show(obnobex: Obnobex = sampleObnobex(), options: PresenterOptions = options()): InteractiveServiceRun {
        val run = InteractiveServiceRun(obnobex.toMpt(context))
        // The !! holds for any Obnobex value, which factoryGivesAPresenterOnlyForAnObnobex
        // confirms.
        val presenter = ObnobexPresenterFactory().accept(run.value)!!
        rule.setContent { Box(Modifier.size(800.dp, 600.dp)) { Column { presenter.View(run, options, MuiApp()) } } }
        // The tree can take several frames to appear. Waiting for the Ticks row makes every later
        // lookup see the full layout, and after 10 seconds the test fails.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Ticks").fetchSemanticsNodes().isNotEmpty() }
        return run
    }

    // A point of the chart, in pixels: the tree takes a quarter of 800 dp less the 2 dp divider, and
    // the canvas starts 8 dp further; a tick is 12 dp wide at zoom 1 and a row 20 dp high.
    private fun chartPoint(tick: Float, row: Int, dy: Float = 10f): Offset {
        val density = rule.density.density
        // The Ticks label is centred in a 20 dp row, so its centre less 10 dp is the top of row 0.
        // Rows follow the order listed above the class, so row 3 is t1 and row 5 is t2.
        val top = rule.onNodeWithText("Ticks").fetchSemanticsNode().boundsInRoot.center.y - 10 * density
        // At density 1, tick 5 in row 3 with dy 7 gives x = 199.5 + 10 + 60 = 269.5 and y = top +
        // 67.
        return Offset((798 * 0.25f + 2 + 8 + tick * 12) * density, top + (row * 20 + dy) * density)
    }

    private fun isDarkAt(point: Offset): Boolean {
        // The window is captured again on every call, so waitUntil loops that call isDarkAt read
        // fresh pixels.
        val color: Color = rule.onRoot().captureToImage().toPixelMap()[point.x.toInt(), point.y.toInt()]
        // Where nothing is drawn the capture is transparent.
        return color.alpha > 0.5f && color.red + color.green + color.blue < 0.6f
    }

    @Test
    fun factoryGivesAPresenterOnlyForAnObnobex() {
        assertNotNull(ObnobexPresenterFactory().accept(sampleObnobex().toMpt(context)))
        // A TickDescription value carries another type name, so accept gives null.
        assertNull(ObnobexPresenterFactory().accept(TickDescription(0).toMpt(context)))
    }

    @Test
    fun listsErrorsAboveATreeOfShownRows() {
        show()
        rule.onNodeWithText("Error").assertExists()
        rule.onNodeWithText("t2 missed its deadline in the previous run").assertExists()
        // Collects every text node in tree order. dropWhile skips the error list above the tree,
        // and the ▾ and ▸ glyphs are filtered out so that only row labels remain.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // The slot is not a shown kind, and the process p has a feature but no feature row.
        assertEquals(
            listOf("Ticks", "cpu", "p", "t1", "out", "t2", "in", "acc", "d", "dsp", "q", "t3", "in", "bus"),
            texts.dropWhile { it != "Ticks" }.filter { it != "▾" && it != "▸" },
        )
    }

    @Test
    fun ticksArrivingInTheRunReachTheChart() {
        // The pixel tests turn auto-scroll off, so the points that chartPoint computes are not
        // moved by scrolling.
        val run = show(options = options(autoScroll = false))
        // t1 runs from tick 13, the latest tick, so its span grows with the ticks that come.
        val point = chartPoint(16.5f, 3, 7f)
        assertFalse(isDarkAt(point))
        // runOnIdle changes the list on the UI thread while the composition is idle. Tick 20 moves
        // the current time past 16.5, so t1's running span reaches that point.
        rule.runOnIdle { run.dataList.add(TickDescription(20).toMpt(context)) }
        rule.waitUntil(5_000) { isDarkAt(point) }
    }

    @Test
    fun sliderSetsTheZoomAndHandsItToTheUpdater() {
        show()
        rule.onNodeWithText("Zoom 100%").assertExists()
        // The zoom slider is the only node with a SetProgress action, and the action's lambda is
        // called with 1.5.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        rule.onNodeWithText("Zoom 150%").assertExists()
        // The value reaches the updater as a Double, so it is compared within 1e-6.
        assertEquals(1.5, updated.last().first!!, 1e-6)
    }

    @Test
    fun savedZoomIsWhereTheViewStarts() {
        show(options = options(zoom = 2.0))
        rule.onNodeWithText("Zoom 200%").assertExists()
    }

    @Test
    fun autoScrollButtonSwitchesAndHandsItToTheUpdater() {
        show()
        // The button shows the current mode. Clicking Auto switches it to Manual, and the updater
        // receives false for auto-scroll.
        rule.onNodeWithText("Auto").performClick()
        rule.onNodeWithText("Manual").assertExists()
        assertEquals(false, updated.last().second)
    }

    @Test
    fun noAutoScrollButtonWhenTheObnobexRepeats() {
        // The zoom label is checked first, so the missing Auto button cannot be blamed on a view
        // that has not finished drawing.
        show(sampleObnobex().copy(repeatPeriod = mapOf(CPU to 20)))
        rule.onNodeWithText("Zoom 100%").assertExists()
        rule.onNodeWithText("Auto").assertDoesNotExist()
    }

    @Test
    fun runningThreadSpanIsDarkBetweenItsTicks() {
        show(options = options(autoScroll = false))
        // t1 runs from tick 3 to tick 7, then is suspended.
        assertTrue(isDarkAt(chartPoint(5f, 3, 7f)))
        assertFalse(isDarkAt(chartPoint(8.5f, 3, 7f)))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun hoveringAnErroredTickShowsTheRowsError() {
        show(options = options(autoScroll = false))
        rule.onNodeWithText("t2 waits for d").assertDoesNotExist()
        // Tick 10 carries the sample's error for t2, and row 5 is t2. The message shows only while
        // the mouse is over that point.
        rule.onRoot().performMouseInput { moveTo(chartPoint(10f, 5)) }
        rule.onNodeWithText("t2 waits for d").assertExists()
    }
}
