/*
 * Resolves an MPT value to the ConnectionKind whose text equals its string exactly.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

/**
 * @obnobex::ConnectionKind
 */
fun Value.toConnectionKind(): ConnectionKind {
    val string = asString
    // Unmatched text throws.
    return ConnectionKind.entries.firstOrNull { it.text == string } ?: throw Throwable("ConnectionKind entry not found: $string")
}
