/*
 * Maps ProcessState to and from string values, matching entries by their text, which equals each
 * constant's name here. toMpt pairs that text with the enum type the context resolves for mptName.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.asString
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

@Suppress("MemberVisibilityCanBePrivate", "PropertyName", "PrivatePropertyName", "PrivateMemberName")
enum class ProcessState(val text: String) {
    ProcessRunning("ProcessRunning"),
    ProcessSuspended("ProcessSuspended"),
    ;

    fun toMpt(
        _mptContext_: MptParserContext,
    ): StringValue {
        return StringValue(this.text, mptType(_mptContext_))
    }

    companion object {
        val mptName: String = "obnobex::ProcessState"

        fun mptType(
            _mptContext_: MptParserContext,
        ): EnumResolvedType {
            // Throws ClassCastException if the resolved type is not an enum type.
            return _mptContext_.typeForNamed(mptName) as EnumResolvedType
        }

    }

}

fun Value.toProcessState(): ProcessState {
    val text = this.asString
    // The match is exact and case-sensitive. "ProcessSuspended" yields ProcessSuspended, while
    // "processSuspended" finds no entry and throws.
    return ProcessState.entries.firstOrNull { statusValue -> statusValue.text == text }
        ?: throw Throwable("ProcessState entry not found: $text")
}
