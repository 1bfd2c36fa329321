/*
 * Holds one tick's snapshot: a time plus keyed maps of processes, threads, feature lists, data and
 * errors, all defaulting to empty. toMpt turns it into a StructureValue field by field, handing
 * each element to its own toMpt, and converter decodes a Value back through toTickDescription.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

data class TickDescription(
    val time: Int,
    val processes: Map<String, ProcessData> = mapOf(),
    val threads: Map<String, ThreadData> = mapOf(),
    val features: Map<String, List<FeatureData>> = mapOf(),
    val data: Map<String, DataData> = mapOf(),
    val errors: Map<String, ErrorData> = mapOf(),
) {
    /**
     * Fields mirror the obnobex::TickDescription structure. Map elements are typed
     * nullableAnyResolvedType, not their own types.
     */
    fun toMpt(_mptContext_: MptParserContext) : StructureValue =
        StructureValue(listOf(
            FieldValue("time", time.value),
            FieldValue("processes", processes.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("threads", threads.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("features", features.value(nullableAnyResolvedType) { list -> list.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) } }),
            FieldValue("data", data.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("errors", errors.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) })
        ), mptType(_mptContext_))

    companion object {
        // Function form of the decoder, usable where a (Value) -> TickDescription reference is
        // expected.
        fun converter(value: Value) : TickDescription = value.toTickDescription()

        val mptName = "obnobex::TickDescription"

        fun mptType(_mptContext_: MptParserContext) : StructuredResolvedType {
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }
    }
}
