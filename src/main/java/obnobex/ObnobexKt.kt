/*
 * Rebuilds an Obnobex from an MPT Value by reading each field by name unless the caller supplies
 * it. It then passes the source value and the result to the matches__ callback.
 */
@file:JvmName("ObnobexKt")

package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asInt
import com.sellefen.mpt.exe.value.asString
import com.sellefen.mpt.exe.value.asValueList
import com.sellefen.mpt.exe.value.asValueMap

fun Value.toObnobex(
    root: Component? = null,
    ticks: List<TickDescription>? = null,
    errorMessages: List<String>? = null,
    repeatPeriod: Map<String, Int>? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> }   // called with each source value and the object built from it
): Obnobex {
    // A non-null argument skips reading that field. Where valueAt yields null, !! throws
    // NullPointerException.
    val computedRoot = root ?: valueAt("root")!!.toComponent(matches__ = matches__)
    val computedTicks = ticks ?: valueAt("ticks")!!.asValueList.map { it.toTickDescription(matches__ = matches__) }
    val computedErrorMessages = errorMessages ?: valueAt("errorMessages")!!.asValueList.map { it.asString }
    val computedRepeatPeriod = repeatPeriod ?: valueAt("repeatPeriod")!!.asValueMap.mapValues { it.value.asInt }
    val result = Obnobex(computedRoot, computedTicks, computedErrorMessages, computedRepeatPeriod)
    // This runs only after all four fields are built, so any reports from nested conversions come
    // first.
    matches__(this, result)
    return result
}
