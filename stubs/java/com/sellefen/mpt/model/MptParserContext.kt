// Stand-in for the host program's model parser context (com.sellefen.mpt.model), which is not
// available here: a context only knows the named types it is given.
package com.sellefen.mpt.model

import com.sellefen.mpt.model.type.ResolvedType

val nullableAnyResolvedType = ResolvedType("Any?")
val booleanResolvedType = ResolvedType("Boolean")
val realResolvedType = ResolvedType("Real")

class MptParserContext(types: List<ResolvedType>) {
    private val named = types.associateBy { it.name }

    fun typeForNamed(name: String): ResolvedType = named[name] ?: throw IllegalArgumentException("Unknown type: $name")
}
