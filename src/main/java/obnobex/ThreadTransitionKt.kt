/*
 * Decodes a Value's string into the ThreadTransition with identical text; unmatched strings throw
 * a Throwable.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

fun Value.toThreadTransition() = asString.let { value ->
    ThreadTransition.entries.firstOrNull { it.text == value } ?: throw Throwable("ThreadTransition entry not found: $value")
}
