/*
 * Converts ProcessData to and from a generic structure value keyed by field name. toMpt writes a
 * single "state" field, using NullValue when state is null, and tags the structure with the type
 * the context resolves for mptName. toProcessData reads the field back, turning an absent or
 * NullValue field into a null state.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType

@Suppress("MemberVisibilityCanBePrivate", "PropertyName", "PrivatePropertyName", "PrivateMemberName")
data class ProcessData(
    val state: ProcessState? = null,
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
            ),
            type = mptType(_mptContext_),
        )
    }

    companion object {
        val mptName: String = "obnobex::ProcessData"

        fun converter(value: Value): ProcessData {
            return value.toProcessData()
        }

        fun mptType(
            _mptContext_: MptParserContext,
        ): StructuredResolvedType {
            // Unchecked cast: throws ClassCastException if the context resolves mptName to
            // something other than a structured type.
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

    }

}

fun Value.toProcessData(
    state: ProcessState? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> },
): ProcessData {
    // An explicit state argument wins over the stored field. matches__ runs after construction
    // with the source value and the new object.
    return ProcessData(
        state = state ?: valueAt("state")
            ?.takeUnless { value -> value == NullValue }
            ?.toProcessState(),
    ).also { matches__(this, it) }
}
