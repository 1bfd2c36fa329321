/*
 * Reads ErrorData from a Value whose "messages" field must exist, unless a non-null messages
 * argument is used instead; matches__ then sees the source and the result.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString
import com.sellefen.mpt.exe.value.asValueList

fun Value.toErrorData(
    messages: List<String>? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> }
): ErrorData {
    val result = ErrorData(
        messages = messages ?: valueAt("messages")!!.asValueList.map { it.asString }
    )
    matches__(this, result)
    return result
}
