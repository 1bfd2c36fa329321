/*
 * Resolves an MPT value to the ComponentKind whose text equals its string form.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

/**
 * @obnobex::ComponentKind
 */
fun Value.toComponentKind(): ComponentKind {
    val string = asString
    // Unmatched text throws a plain Throwable, not an Exception.
    return ComponentKind.entries.firstOrNull { it.text == string } ?: throw Throwable("ComponentKind entry not found: $string")
}
