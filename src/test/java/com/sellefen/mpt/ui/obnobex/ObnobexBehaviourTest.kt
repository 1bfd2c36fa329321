/*
 * Checks ObnobexBehaviour on the sample: which time counts as current, how far ahead the chart is
 * laid out, and which major frame and slot start each thread inherits.
 */
package com.sellefen.mpt.ui.obnobex

import example.CPU
import example.P
import example.T1
import example.T2
import example.sampleObnobex
import obnobex.Obnobex
import obnobex.TickDescription
import org.junit.Assert.assertEquals
import org.junit.Test

class ObnobexBehaviourTest {
    private val sample = sampleObnobex()

    @Test
    fun currentTimeIsTheLatestTickOfEitherList() {
        // The sample's ticks end at 13. An extra tick list raises the current time only when its
        // last tick is later, and an empty Obnobex gives 0.
        assertEquals(13, ObnobexBehaviour(sample, listOf()).currentTime)
        assertEquals(20, ObnobexBehaviour(sample, listOf(TickDescription(20))).currentTime)
        assertEquals(13, ObnobexBehaviour(sample, listOf(TickDescription(5))).currentTime)
        assertEquals(0, ObnobexBehaviour(Obnobex(), listOf()).currentTime)
    }

    @Test
    fun presentationTimeKeepsHalfAScreenAheadOrWholeRepeatPeriods() {
        // 500 px at 10 px a tick show 50 ticks.
        assertEquals(125, ObnobexBehaviour(sample, listOf(TickDescription(100))).presentationTime(500f, 10f))
        // Here the current time is 13, and half a screen past it would be 38. The expected time is
        // 50 instead, the width of one whole screen.
        assertEquals(50, ObnobexBehaviour(sample, listOf()).presentationTime(500f, 10f))
        val repeated = sample.copy(repeatPeriod = mapOf(P to 10, CPU to 20))
        assertEquals(60, ObnobexBehaviour(repeated, listOf(TickDescription(100))).presentationTime(500f, 10f))
    }

    @Test
    fun threadsTakeTheirProcessorsMajorFrameAndTheirProcessesSlotStart() {
        // The thread under the processor without a major frame, in a process without a slot, has neither.
        val behaviour = ObnobexBehaviour(sample, listOf())
        // The numbers come from the sample's text properties: MajorFrame "20" on cpu and SlotBegin
        // "2" on p's slot, read as integers.
        assertEquals(mapOf(T1 to 20, T2 to 20), behaviour.allMajorFrame)
        assertEquals(mapOf(T1 to 2, T2 to 2), behaviour.allSlotStarts)
    }
}
