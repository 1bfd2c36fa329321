package obnobex

import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.getAsInt
import com.sellefen.mpt.exe.value.getAsString

/**
 * Each non-null argument replaces the field read from the value. Id, name, kind and direction are
 * required, and `!!` throws when one is absent. Size becomes null when absent or NullValue.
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
