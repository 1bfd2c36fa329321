/*
 * Builds a Connection from an MPT structure, using each non-null argument in place of the matching
 * field.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString

/**
 * @obnobex::Connection
 */
fun Value.toConnection(
    id: String? = null,
    name: String? = null,
    kind: ConnectionKind? = null,
    source: String? = null,
    destination: String? = null,
    matches__: (mptValue: Value, entity: Any) -> Unit = { _, _ -> },
): Connection {
    // If a field is missing and no override was given for it, !! throws.
    val connection = Connection(
        id = id ?: this.valueAt("id")!!.asString,
        name = name ?: this.valueAt("name")!!.asString,
        kind = kind ?: this.valueAt("kind")!!.toConnectionKind(),
        source = source ?: this.valueAt("source")!!.asString,
        destination = destination ?: this.valueAt("destination")!!.asString
    )
    // Reports the source value and the result to matches__, which does nothing by default.
    matches__(this, connection)
    return connection
}
