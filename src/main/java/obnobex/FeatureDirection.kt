/*
 * Maps the five feature directions to their MPT enum text and back, typing each StringValue with
 * the enum type registered under mptName.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.getAsString
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

enum class FeatureDirection(val text: String) {
    In("in"),
    Out("out"),
    InOut("in out"),
    Requires("requires"),
    Provides("provides");

    fun toMpt(_mptContext_: MptParserContext) =
        StringValue(text, mptType(_mptContext_))

    companion object {
        val mptName = "obnobex::FeatureDirection"

        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as EnumResolvedType
    }
}

/**
 * Matching is exact, so "In" or "inout" throws a Throwable naming the text, while "in out" gives
 * InOut.
 */
fun Value.toFeatureDirection() = getAsString()
    .let { text -> FeatureDirection.entries.firstOrNull { it.text == text } ?: throw Throwable("FeatureDirection entry not found: $text") }
