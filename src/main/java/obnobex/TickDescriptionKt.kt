/*
 * Reads a TickDescription back from the structure value that toMpt writes for one, looking up each
 * field by name. Map fields keep their keys, the component ids, and only their values are
 * converted; the features map holds a list per key. ReadersTest checks that an overridden field is
 * never read, that a missing field throws NullPointerException, and that matches__ sees nested
 * entities first.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asInt
import com.sellefen.mpt.exe.value.asValueList
import com.sellefen.mpt.exe.value.asValueMap

/**
 * @obnobex::TickDescription
 */
fun Value.toTickDescription(
    time: Int? = null,
    processes: Map<String, ProcessData>? = null,
    threads: Map<String, ThreadData>? = null,
    features: Map<String, List<FeatureData>>? = null,
    data: Map<String, DataData>? = null,
    errors: Map<String, ErrorData>? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> },
): TickDescription {
    // A non-null argument replaces the field read from this value. Without one, the field must
    // exist or !! throws. Nested values share matches__.
    val tickDescription = TickDescription(
        time = time ?: valueAt("time")!!.asInt,
        processes = processes ?: valueAt("processes")!!.asValueMap.mapValues { it.value.toProcessData(matches__ = matches__) },
        threads = threads ?: valueAt("threads")!!.asValueMap.mapValues { it.value.toThreadData(matches__ = matches__) },
        features = features ?: valueAt("features")!!.asValueMap.mapValues { entry ->
            entry.value.asValueList.map { it.toFeatureData(matches__ = matches__) }
        },
        data = data ?: valueAt("data")!!.asValueMap.mapValues { it.value.toDataData(matches__ = matches__) },
        errors = errors ?: valueAt("errors")!!.asValueMap.mapValues { it.value.toErrorData(matches__ = matches__) }
    )
    // This runs after all nested values are built, so they are reported before the tick.
    matches__(this, tickDescription)
    // The returned object is the same instance that was handed to matches__, so a caller can match
    // the two by identity, as ReadersTest does with ===.
    return tickDescription
}
