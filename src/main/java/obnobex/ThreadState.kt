/*
 * Enumerates thread states whose text matches the obnobex::ThreadState enum names, each converting
 * to a StringValue typed by the enum type the context resolves.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

enum class ThreadState (
    val text: String
) {
    Running("Running"),
    Ready("Ready"),
    Suspended("Suspended"),
    AwaitingResource("AwaitingResource"),
    AwaitingReturn("AwaitingReturn"),
    DispatchJitter("DispatchJitter");

    fun toMpt(_mptContext_: MptParserContext) : StringValue =
        StringValue(text, mptType(_mptContext_))

    companion object {
        val mptName = "obnobex::ThreadState"

        // The cast throws ClassCastException if the context resolves the name to a non-enum type.
        fun mptType(_mptContext_: MptParserContext) : EnumResolvedType {
            return _mptContext_.typeForNamed(mptName) as EnumResolvedType
        }
    }
}
