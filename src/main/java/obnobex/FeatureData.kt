/*
 * Converts a feature record between a Kotlin data class and an MPT structure value, in both
 * directions. toMpt writes six named fields into a StructureValue typed by the structured type
 * registered under mptName, turning the two enums into their MPT enum strings. Value.toFeatureData
 * reads the same field names back, so the field names in toMpt and the reader must stay in step.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.getAsInt
import com.sellefen.mpt.exe.value.getAsString
import com.sellefen.mpt.exe.value.getValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType

data class FeatureData(
    val kind: FeatureKind,
    val direction: FeatureDirection,
    val value: String,
    val previousValue: String? = null,
    val bufferSize: Int? = null,
    val bufferValue: Int? = null
) {
    fun toMpt(_mptContext_: MptParserContext) =
        StructureValue(
            listOf(
                "kind" to kind.toMpt(_mptContext_),
                "direction" to direction.toMpt(_mptContext_),
                "value" to value.getValue(),
                "previousValue" to previousValue.getValue(),
                "bufferSize" to bufferSize.getValue(),
                "bufferValue" to bufferValue.getValue()
            ).map { FieldValue(it.first, it.second) },
            mptType(_mptContext_)
        )

    companion object {
        val mptName = "obnobex::FeatureData"

        // The cast throws ClassCastException if the name resolves to a type that is not
        // structured.
        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as StructuredResolvedType

        // Reads every field from the value itself, passing no overrides.
        fun converter(value: Value) = value.toFeatureData()
    }
}

/**
 * Each non-null argument replaces the stored field. kind, direction and value must be present (the
 * !! throws otherwise), while the three optional fields become null when absent or equal to
 * NullValue. For example, a previousValue field holding NullValue yields null unless an argument
 * is given. matches__ runs after construction with the source value and the new object.
 */
fun Value.toFeatureData(
    kind: FeatureKind? = null,
    direction: FeatureDirection? = null,
    value: String? = null,
    previousValue: String? = null,
    bufferSize: Int? = null,
    bufferValue: Int? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> }
) = FeatureData(
    kind = kind ?: valueAt("kind")!!.toFeatureKind(),
    direction = direction ?: valueAt("direction")!!.toFeatureDirection(),
    value = value ?: valueAt("value")!!.getAsString(),
    previousValue = previousValue ?: valueAt("previousValue")?.takeIf { it != NullValue }?.getAsString(),
    bufferSize = bufferSize ?: valueAt("bufferSize")?.takeIf { it != NullValue }?.getAsInt(),
    bufferValue = bufferValue ?: valueAt("bufferValue")?.takeIf { it != NullValue }?.getAsInt()
).apply { matches__(this@toFeatureData, this) }
