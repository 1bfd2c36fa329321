/*
 * Defines two states, each with the text used when it is written as a StringValue typed by the
 * enum type that mptName resolves to.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

enum class DataState(val text: String) {
    Lock("lock"),
    Unlock("unlock");

    fun toMpt(_mptContext_: MptParserContext) = StringValue(text, mptType(_mptContext_))

    companion object {
        val mptName = "obnobex::DataState"

        fun mptType(_mptContext_: MptParserContext): EnumResolvedType {
            return _mptContext_.typeForNamed(mptName) as EnumResolvedType
        }
    }
}
