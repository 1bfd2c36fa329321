/*
 * Maps a string Value to the DataState whose text equals it, and throws when none does.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

fun Value.toDataState(
): DataState {
    val text = this.asString
    return DataState.entries.find {
        it.text == text
    } ?: throw Throwable("DataState entry not found: $text")
}
