/*
 * Converts ThreadData, with an optional state and transition, into a structure value with the
 * fields "state" and "transition". Each non-null member is converted by its own toMpt with the
 * same context. A null member becomes NullValue, so both fields are always present. The structure
 * is tagged with the type the context resolves for mptName, and converter delegates to
 * toThreadData.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType

@Suppress("MemberVisibilityCanBePrivate", "PropertyName", "PrivatePropertyName", "PrivateMemberName")
data class ThreadData(
    val state: ThreadState? = null,
    val transition: ThreadTransition? = null,
) {

    fun toMpt(
        _mptContext_: MptParserContext,
    ): StructureValue {
        return StructureValue(
            fields = listOf(
                FieldValue(
                    name = "state",
                    value = this.state?.toMpt(_mptContext_) ?: NullValue,
                ),
                FieldValue(
                    name = "transition",
                    value = this.transition?.toMpt(_mptContext_) ?: NullValue,
                ),
            ),
            type = mptType(_mptContext_),
        )
    }

    companion object {
        val mptName: String = "obnobex::ThreadData"

        fun converter(value: Value): ThreadData {
            return value.toThreadData()
        }

        fun mptType(
            _mptContext_: MptParserContext,
        ): StructuredResolvedType {
            // Unchecked cast: throws ClassCastException if the type registered under mptName is
            // not a structured type.
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

    }

}
