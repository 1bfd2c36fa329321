/*
 * Lists the two connection kinds with their MPT text, and writes an entry as a StringValue typed
 * by the obnobex::ConnectionKind enum type.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

/**
 * @obnobex::ConnectionKind
 */
enum class ConnectionKind(val text: String) {
    /**
     * Each text must equal a obnobex::ConnectionKind value, because toConnectionKind compares
     * them exactly.
     */
    Port("port"),
    Access("access");

    fun toMpt(_mptContext_: MptParserContext): StringValue =
        StringValue(text, mptType(_mptContext_))


    companion object {
        val mptName = "obnobex::ConnectionKind"
        // The cast throws unless the context resolves mptName to an enum type.
        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as EnumResolvedType
    }
}
