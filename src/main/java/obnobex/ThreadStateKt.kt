/*
 * Maps a Value's string to the ThreadState with identical text, or throws.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

fun Value.toThreadState() = asString.let { value ->
    ThreadState.entries.firstOrNull { it.text == value } ?: throw Throwable("ThreadState entry not found: $value")
}
