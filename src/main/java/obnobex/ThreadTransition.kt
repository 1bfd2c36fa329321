/*
 * Enumerates the two thread transitions, each encoded as a StringValue of its text, typed by the
 * enum type the context resolves for obnobex::ThreadTransition.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

enum class ThreadTransition(
    val text: String,
) {
    Complete("Complete"),
    Dispatch("Dispatch");

    fun toMpt(_mptContext_: MptParserContext) : StringValue =
        StringValue(text, mptType(_mptContext_))

    companion object {
        val mptName = "obnobex::ThreadTransition"

        fun mptType(_mptContext_: MptParserContext) : EnumResolvedType {
            return _mptContext_.typeForNamed(mptName) as EnumResolvedType
        }
    }
}
