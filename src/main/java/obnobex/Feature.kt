/*
 * Describes a feature by id, name, kind, direction and optional size, and converts between it and
 * a structured Value. toMpt writes all five fields and hands kind and direction to their own
 * toMpt. toFeature reads them back, with any non-null argument overriding the stored field.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.getAsInt
import com.sellefen.mpt.exe.value.getAsString

data class Feature(
    val id: String,
    val name: String,
    val kind: FeatureKind,
    val direction: FeatureDirection,
    val size: Int? = null
) {
    fun toMpt(_mptContext_: MptParserContext): StructureValue {
        return StructureValue(
            listOf(
                FieldValue("id", id.value),
                FieldValue("name", name.value),
                FieldValue("kind", kind.toMpt(_mptContext_)),
                FieldValue("direction", direction.toMpt(_mptContext_)),
                FieldValue("size", size.value)
            ),
            mptType(_mptContext_)
        )
    }

    companion object {
        val mptName = "obnobex::Feature"

        fun mptType(_mptContext_: MptParserContext): StructuredResolvedType {
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

        fun converter(value: Value): Feature = value.toFeature()
    }
}

/**
 * Id, name, kind and direction must be present or the !! throws, while a size that is missing or
 * NullValue yields null. The matches__ callback runs on the finished Feature through apply and
 * receives the source Value and the result.
 */
fun Value.toFeature(
    id: String? = null,
    name: String? = null,
    kind: FeatureKind? = null,
    direction: FeatureDirection? = null,
    size: Int? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> }
) = Feature(
    id = id ?: valueAt("id")!!.getAsString(),
    name = name ?: valueAt("name")!!.getAsString(),
    kind = kind ?: valueAt("kind")!!.toFeatureKind(),
    direction = direction ?: valueAt("direction")!!.toFeatureDirection(),
    size = size ?: valueAt("size")?.takeIf { it != NullValue }?.getAsInt()
).apply { matches__(this@toFeature, this) }
