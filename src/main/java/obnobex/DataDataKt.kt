/*
 * Builds a DataData from a structured Value, lets any non-null argument replace the matching
 * field, then passes the source and the result to matches__.
 */
package obnobex

import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asInt
import com.sellefen.mpt.exe.value.asValueList

fun Value.toDataData(
    states: List<DataState>? = null,
    value: Int? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> }
): DataData {
    // A missing "states" field throws, while a missing or NullValue "value" becomes null.
    val result = DataData(
        states = states ?: valueAt("states")!!.asValueList.map { it.toDataState() },
        value = value ?: valueAt("value").let { if (it == null || it == NullValue) null else it.asInt }
    )
    matches__(this, result)
    return result
}
