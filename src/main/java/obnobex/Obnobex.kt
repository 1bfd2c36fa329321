package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

data class Obnobex(
    val root: Component = Component(),
    val ticks: List<TickDescription> = listOf(),
    val errorMessages: List<String> = listOf(),
    val repeatPeriod: Map<String, Int> = mapOf()
) {
    /**
     * Field names must match the keys toObnobex reads with valueAt, or converting the result
     * back fails on a missing field.
     */
    fun toMpt(_mptContext_: MptParserContext): StructureValue = StructureValue(
        listOf(
            FieldValue("root", root.toMpt(_mptContext_)),
            FieldValue("ticks", ticks.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("errorMessages", errorMessages.value(nullableAnyResolvedType) { it.value }),
            FieldValue("repeatPeriod", repeatPeriod.value(nullableAnyResolvedType) { it.value })
        ),
        mptType(_mptContext_)
    )

    companion object {
        // Qualified name of the matching type in the MPT model
        val mptName: String = "obnobex::Obnobex"

        // No overrides are passed, so all four fields are read from value and each must be
        // present.
        fun converter(value: Value): Obnobex = value.toObnobex()

        // Throws ClassCastException when the named type is not structured.
        fun mptType(_mptContext_: MptParserContext): StructuredResolvedType =
            _mptContext_.typeForNamed(mptName) as StructuredResolvedType
    }
}
