/*
 * Builds ThreadData from a Value: explicit state or transition arguments win, otherwise the fields
 * are decoded, with null or NullValue giving null; matches__ then sees both.
 */
package obnobex

import com.sellefen.mpt.exe.value.NullValue
import com.sellefen.mpt.exe.value.Value

fun Value.toThreadData(
    state: ThreadState? = null,
    transition: ThreadTransition? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> },
): ThreadData = ThreadData(
    state = state ?: valueAt("state")?.takeIf { it != NullValue }?.toThreadState(),
    transition = transition ?: valueAt("transition")?.takeIf { it != NullValue }?.toThreadTransition(),
).also { matches__(this, it) }
