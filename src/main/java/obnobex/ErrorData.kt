/*
 * Holds a list of error messages and writes it as a StructureValue with one field, "messages",
 * where each string is turned into a Value by its value extension.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

data class ErrorData(
    val messages: List<String> = listOf()
) {
    fun toMpt(_mptContext_: MptParserContext): StructureValue {
        return StructureValue(
            listOf(
                FieldValue("messages", messages.value(nullableAnyResolvedType) { it.value })
            ),
            mptType(_mptContext_)
        )
    }

    companion object {
        val mptName = "obnobex::ErrorData"

        /**
         * The cast fails with ClassCastException if the context's type for mptName is not a
         * structured type.
         */
        fun mptType(_mptContext_: MptParserContext): StructuredResolvedType {
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

        fun converter(value: Value): ErrorData = value.toErrorData()
    }
}
