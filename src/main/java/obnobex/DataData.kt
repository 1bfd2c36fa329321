/*
 * Holds a list of DataState entries and an optional integer, and turns them into a StructureValue
 * with the fields "states" and "value". The companion's converter reads a Value back through
 * toDataData.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

data class DataData(
    val states: List<DataState> = listOf(),
    val value: Int? = null
) {
    /**
     * Each state is converted by its own toMpt with the same context, so that context must also
     * resolve the DataState type.
     */
    fun toMpt(_mptContext_: MptParserContext): StructureValue {
        return StructureValue(
            listOf(
                FieldValue("states", states.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
                FieldValue("value", value.value)
            ),
            mptType(_mptContext_)
        )
    }

    companion object {
        val mptName = "obnobex::DataData"

        fun mptType(_mptContext_: MptParserContext): StructuredResolvedType {
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

        fun converter(value: Value): DataData = value.toDataData()
    }
}
