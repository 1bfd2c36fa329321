// Stand-in for the host program's value library (com.sellefen.mpt.exe.value), which is not
// available here: only the members that the plug-in calls, written from its calls.
package com.sellefen.mpt.exe.value

import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

abstract class Value {
    open val qualifiedName: String? get() = null
    open val asBooleanOrNull: Boolean? get() = null
    open val asDoubleOrNull: Double? get() = null

    // The field of that name for a structure, null otherwise.
    open fun valueAt(name: String): Value? = null
}

object NullValue : Value() {
    override fun toString() = "null"
}

class StringValue(val text: String, val type: ResolvedType? = null) : Value() {
    override val qualifiedName get() = type?.name
    override fun toString() = "\"$text\""
}

class IntegerValue(val value: Int) : Value() {
    override val asDoubleOrNull get() = value.toDouble()
    override fun toString() = "$value"
}

class RealValue(val value: Double) : Value() {
    override val asDoubleOrNull get() = value
    override fun toString() = "$value"
}

class BooleanValue(val value: Boolean) : Value() {
    override val asBooleanOrNull get() = value
    override fun toString() = "$value"
}

class ListValue(val values: List<Value>, val elementType: ResolvedType) : Value() {
    override fun toString() = values.toString()
}

class MapValue(val values: Map<String, Value>, val valueType: ResolvedType) : Value() {
    override fun toString() = values.toString()
}

class FieldValue(val name: String, val value: Value)

class StructureValue(fields: List<FieldValue>, val type: StructuredResolvedType) : Value() {
    private val fields = fields.toMutableList()

    override val qualifiedName get() = type.name

    override fun valueAt(name: String) = fields.find { it.name == name }?.value

    // Replaces the field of that name, or adds it when the structure has none.
    fun assignField(name: String, value: Value) {
        val index = fields.indexOfFirst { it.name == name }
        if (index < 0) fields.add(FieldValue(name, value)) else fields[index] = FieldValue(name, value)
    }

    override fun toString() = fields.joinToString(prefix = "${type.name} { ", postfix = " }") { "${it.name} = ${it.value}" }
}

// Readers throw ClassCastException on a value of another kind.
val Value.asString: String get() = (this as StringValue).text
val Value.asInt: Int get() = (this as IntegerValue).value
val Value.asValueList: List<Value> get() = (this as ListValue).values
val Value.asValueMap: Map<String, Value> get() = (this as MapValue).values

@JvmName("readString")
fun Value.getAsString(): String = asString

@JvmName("readInt")
fun Value.getAsInt(): Int = asInt

// Writers: null becomes NullValue.
fun Any?.getValue(): Value = when (this) {
    null -> NullValue
    is String -> StringValue(this)
    is Int -> IntegerValue(this)
    is Double -> RealValue(this)
    is Boolean -> BooleanValue(this)
    else -> throw IllegalArgumentException("No value for ${this::class.simpleName}")
}

val String.value: Value get() = getValue()
val Int?.value: Value get() = getValue()

fun <T> List<T>.value(elementType: ResolvedType, convert: (T) -> Value) = ListValue(map(convert), elementType)

fun <T> Map<String, T>.value(valueType: ResolvedType, convert: (T) -> Value) = MapValue(mapValues { convert(it.value) }, valueType)
