/*
 * Holds one node of a component tree, with nested child components, properties, features and
 * connections, and converts it into an MPT StructureValue. toMpt writes one field per property and
 * recurses into children and list elements through their own toMpt calls. The result is tagged
 * with the structured type that mptType finds by mptName in the parser context. converter
 * delegates to Value.toComponent.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.nullableAnyResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

data class Component(
    val id: String = "",
    val name: String = "",
    val kind: ComponentKind = ComponentKind.System,
    val components: List<Component> = listOf(),
    val properties: List<Property> = listOf(),
    val features: List<Feature> = listOf(),
    val connections: List<Connection> = listOf()
) {
    /**
     * Every list is wrapped with the nullable-any element type, and each element converts itself
     * with the same context, so a tree three levels deep recurses three levels.
     */
    fun toMpt(_mptContext_: MptParserContext): StructureValue = StructureValue(
        listOf(
            FieldValue("id", id.value),
            FieldValue("name", name.value),
            FieldValue("kind", kind.toMpt(_mptContext_)),
            FieldValue("components", components.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("properties", properties.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("features", features.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) }),
            FieldValue("connections", connections.value(nullableAnyResolvedType) { it.toMpt(_mptContext_) })
        ),
        mptType(_mptContext_)
    )

    companion object {
        // Qualified name of the matching type in the MPT model
        val mptName: String = "obnobex::Component"

        fun converter(value: Value): Component = value.toComponent()

        // The lookup runs on every toMpt call, and the cast throws ClassCastException if the name
        // resolves to a type that is not structured.
        fun mptType(_mptContext_: MptParserContext): StructuredResolvedType =
            _mptContext_.typeForNamed(mptName) as StructuredResolvedType
    }
}
