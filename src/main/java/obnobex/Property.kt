/*
 * Converts Property, a record of five strings, to and from a structure value with one field per
 * property in declaration order. toMpt wraps each string with the imported value extension and
 * tags the structure with the type resolved for mptName. toProperty reads the fields back by name,
 * and converter delegates to it with no overrides.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType

@Suppress("MemberVisibilityCanBePrivate", "PropertyName", "PrivatePropertyName", "PrivateMemberName")
data class Property(
    val id: String,
    val name: String,
    val value: String,
    val value2: String = "",
    val value3: String = "",
) {

    fun toMpt(
        _mptContext_: MptParserContext,
    ): StructureValue {
        return StructureValue(
            fields = listOf(
                FieldValue(
                    name = "id",
                    value = this.id.value,
                ),
                FieldValue(
                    name = "name",
                    value = this.name.value,
                ),
                FieldValue(
                    name = "value",
                    value = this.value.value,
                ),
                FieldValue(
                    name = "value2",
                    value = this.value2.value,
                ),
                FieldValue(
                    name = "value3",
                    value = this.value3.value,
                ),
            ),
            type = mptType(_mptContext_),
        )
    }

    companion object {
        val mptName: String = "obnobex::Property"

        fun converter(value: Value): Property {
            return value.toProperty()
        }

        fun mptType(
            _mptContext_: MptParserContext,
        ): StructuredResolvedType {
            // Throws ClassCastException if the context's type for mptName is not structured.
            return _mptContext_.typeForNamed(mptName) as StructuredResolvedType
        }

    }

}

fun Value.toProperty(
    id: String? = null,
    name: String? = null,
    value: String? = null,
    value2: String? = null,
    value3: String? = null,
    matches__: (Value, Any) -> Unit = { _, _ -> },
): Property {
    // Each non-null argument replaces the matching field without reading it. Any field not
    // overridden must be present, or !! throws NullPointerException. For example, toProperty(id =
    // "x") still reads name, value, value2 and value3. matches__ then receives the source and the
    // built Property.
    return Property(
        id = id ?: valueAt("id")!!.asString,
        name = name ?: valueAt("name")!!.asString,
        value = value ?: valueAt("value")!!.asString,
        value2 = value2 ?: valueAt("value2")!!.asString,
        value3 = value3 ?: valueAt("value3")!!.asString,
    ).also { matches__(this, it) }
}
