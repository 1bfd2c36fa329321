/*
 * Holds one connection between a source and a destination and converts it both ways with MPT
 * values. toMpt writes a StructureValue typed by the named obnobex::Connection type, and converter
 * reads one back through toConnection.
 */
package obnobex

import com.sellefen.mpt.exe.value.FieldValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.value
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.StructuredResolvedType

/**
 * @obnobex::Connection
 */
data class Connection(
    val id: String,
    val name: String,
    val kind: ConnectionKind,
    val source: String,
    val destination: String
) {



    /**
     * The field names must match obnobex::Connection. kind is written as its enum text.
     */
    fun toMpt(_mptContext_: MptParserContext): StructureValue =
        StructureValue(
            listOf(
                FieldValue("id", this.id.value),
                FieldValue("name", this.name.value),
                FieldValue("kind", this.kind.toMpt(_mptContext_)),
                FieldValue("source", this.source.value),
                FieldValue("destination", this.destination.value)
            ),
            mptType(_mptContext_)
        )



    companion object {
        val mptName = "obnobex::Connection"
        // The cast throws unless the context resolves mptName to a structured type, so the model
        // must declare it before toMpt runs.
        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as StructuredResolvedType

        // Passes no overrides, so every field is read from the value.
        fun converter(value: Value): Connection =
            value.toConnection()
    }
}
