/*
 * Checks the readers that turn mpt values back into obnobex objects, using values that toMpt
 * writes with the example context. without rebuilds a structure value minus one field, so tests
 * can see what a reader does when that field is absent.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import example.CPU
import example.OUT
import example.T1
import example.obnobexContext
import example.sampleObnobex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ReadersTest {
    private val context = obnobexContext()

    private fun Value.without(name: String): StructureValue {
        val type = (this as StructureValue).type
        // The cast fails on any value that is not a StructureValue. The remaining fields are
        // copied by name, in the order of the type's fields.
        return StructureValue(type.fields.filter { it.name != name }.map { FieldValue(it.name, valueAt(it.name)!!) }, type)
    }

    @Test
    fun obnobexWrittenByToMptReadsBackEqual() {
        // The copy adds a repeat period and a tick that sets the optional fields the sample leaves
        // empty, a transition and the previous and buffer values, so these also make the round
        // trip.
        val sample = sampleObnobex().let {
            it.copy(
                repeatPeriod = mapOf(CPU to 20),
                ticks = it.ticks + TickDescription(
                    20, threads = mapOf(T1 to ThreadData(ThreadState.Running, ThreadTransition.Dispatch)),
                    features = mapOf(OUT to listOf(FeatureData(FeatureKind.DataPort, FeatureDirection.Out, "5", "4", 2, 1))),
                ),
            )
        }
        // Equality covers the whole object tree, so any field that a reader drops or misreads
        // fails this test.
        assertEquals(sample, sample.toMpt(context).toObnobex())
    }

    @Test
    fun unknownEnumTextThrows() {
        val readers = listOf<(Value) -> Any>(
            { it.toComponentKind() }, { it.toConnectionKind() }, { it.toFeatureKind() }, { it.toFeatureDirection() },
            { it.toDataState() }, { it.toProcessState() }, { it.toThreadState() }, { it.toThreadTransition() },
        )
        // Each enum reader is given a text that none of its entries has.
        readers.forEach { read -> assertThrows(Throwable::class.java) { read(StringValue("unknown")) } }
        // The match is exact: the entry's name is not its text.
        assertThrows(Throwable::class.java) { StringValue("Port").toConnectionKind() }
    }

    @Test
    fun missingRequiredFieldThrows() {
        // toTickDescription reads time with !!, which throws NullPointerException once the field
        // is gone.
        assertThrows(NullPointerException::class.java) { TickDescription(3).toMpt(context).without("time").toTickDescription() }
        // value2 has a default in Property, yet the reader requires it.
        assertThrows(NullPointerException::class.java) { Property("a", "b", "c").toMpt(context).without("value2").toProperty() }
    }

    @Test
    fun nullValueOrAbsentOptionalFieldReadsAsNull() {
        val value = FeatureData(FeatureKind.DataPort, FeatureDirection.Out, "1", "0", 2, 1).toMpt(context)
        // assignField replaces the existing previousValue field with NullValue.
        value.assignField("previousValue", NullValue)
        // bufferSize is removed entirely, yet it reads as null just like the NullValue field,
        // while bufferValue keeps its 1.
        val read = value.without("bufferSize").toFeatureData()
        assertNull(read.previousValue)
        assertNull(read.bufferSize)
        assertEquals(1, read.bufferValue)
    }

    @Test
    fun overrideIsNotRead() {
        val value = TickDescription(3).toMpt(context).without("time")
        // The structure has no time field, so reading it would throw; the 9 comes from the
        // argument.
        assertEquals(9, value.toTickDescription(time = 9).time)
    }

    @Test
    fun matchesSeesChildrenBeforeParents() {
        val seen = mutableListOf<Any>()
        val obnobex = sampleObnobex().toMpt(context).toObnobex { _, entity -> seen += entity }
        // Compares by identity, so an equal but distinct entity elsewhere in the tree cannot stand
        // in for this one.
        fun position(entity: Any) = seen.indexOfFirst { it === entity }
        val processor = obnobex.root.components[0]
        val tick = obnobex.ticks[0]
        // The Obnobex itself is reported last, after every nested entity.
        assertSame(obnobex, seen.last())
        assertTrue(position(processor.properties[0]) < position(processor))
        assertTrue(position(processor.components[0]) < position(processor))
        assertTrue(position(processor) < position(obnobex.root))
        assertTrue(position(tick.threads.getValue(T1)) < position(tick))
        assertTrue(position(tick.processes.values.first()) < position(tick))
    }
}
