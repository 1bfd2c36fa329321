/*
 * Maps the five feature kinds to their MPT enum text and back, typing each StringValue with the
 * enum type registered under mptName.
 */
package obnobex

import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.exe.value.getAsString
import com.sellefen.mpt.model.MptParserContext
import com.sellefen.mpt.model.type.EnumResolvedType

enum class FeatureKind(val text: String) {
    DataPort("data port"),
    EventPort("event port"),
    EventDataPort("event data port"),
    DataAccess("data access"),
    SubprogramAccess("subprogram access");

    fun toMpt(_mptContext_: MptParserContext) =
        StringValue(text, mptType(_mptContext_))

    companion object {
        val mptName = "obnobex::FeatureKind"

        fun mptType(_mptContext_: MptParserContext) =
            _mptContext_.typeForNamed(mptName) as EnumResolvedType
    }
}

/**
 * Matching compares whole strings exactly, so "data port" gives DataPort, but "dataport" throws a
 * Throwable naming the text.
 */
fun Value.toFeatureKind() = getAsString()
    .let { text -> FeatureKind.entries.firstOrNull { it.text == text } ?: throw Throwable("FeatureKind entry not found: $text") }
