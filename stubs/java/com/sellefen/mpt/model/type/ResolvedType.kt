// Stand-in for the host program's model types (com.sellefen.mpt.model.type), which are not
// available here: only the members that the plug-in calls, written from its calls.
package com.sellefen.mpt.model.type

open class ResolvedType(val name: String)

class TypeWithName(val documentation: String?, val name: String, val type: ResolvedType)

class StructuredResolvedType(name: String, val fields: List<TypeWithName>) : ResolvedType(name)

class EnumResolvedType(name: String, val entries: List<String>) : ResolvedType(name)
