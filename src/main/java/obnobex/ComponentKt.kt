/*
 * Builds a Component from an MPT structure, reading each field unless a non-null argument
 * overrides it, and recursing into nested components, properties, features and connections. The
 * matches__ callback is passed to each nested conversion, so it sees every built entity with the
 * value it came from.
 */
package obnobex

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString
import com.sellefen.mpt.exe.value.asValueList

/**
 * @obnobex::Component
 */
fun Value.toComponent(
    id: String? = null,
    name: String? = null,
    kind: ComponentKind? = null,
    components: List<Component>? = null,
    properties: List<Property>? = null,
    features: List<Feature>? = null,
    connections: List<Connection>? = null,
    matches__: (mptValue: Value, entity: Any) -> Unit = { _, _ -> },
): Component {
    val component = Component(
        id = id ?: this.valueAt("id")!!.asString,
        name = name ?: this.valueAt("name")!!.asString,
        kind = kind ?: this.valueAt("kind")!!.toComponentKind(),
        components = components ?: this.valueAt("components")!!.asValueList.map { it.toComponent(matches__ = matches__) },
        properties = properties ?: this.valueAt("properties")!!.asValueList.map { it.toProperty(matches__ = matches__) },
        features = features ?: this.valueAt("features")!!.asValueList.map { it.toFeature(matches__ = matches__) },
        connections = connections ?: this.valueAt("connections")!!.asValueList.map { it.toConnection(matches__ = matches__) }
    )
    // The children were built while the arguments above were evaluated, so the callback reports
    // them before their parent.
    matches__(this, component)
    return component
}
