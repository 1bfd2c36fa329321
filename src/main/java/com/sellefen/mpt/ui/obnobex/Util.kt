/*
 * Extension helpers over an obnobex Component tree that flatten its subcomponents, connections and
 * features, read named properties as integers for periodic-thread timing, and map each feature or
 * data/access component id to the ids at the other end of its connections; featuresTo builds on
 * the flattening getters and on noHardware to match ids against connection endpoints.
 */
package com.sellefen.mpt.ui.obnobex

import obnobex.Component
import obnobex.ComponentKind
import obnobex.Connection
import obnobex.Feature
import obnobex.FeatureData
import obnobex.FeatureDirection

const val DispatchProtocol = "Dispatch_Protocol"
const val DispatchProtocolPeriodic = "PERIODIC"
const val Period = "Period"

const val Deadline = "Deadline"

const val MajorFrame = "Major_Frame"
const val SlotBegin = "Slot_Begin"
const val SlotEnd = "Slot_End"


// Candidate paths of this element with the leading hardware level(s) after "root." stripped
private val String.noHardware: List<String>
    get() {

        // For "root.a.b.c" this gives ["root.c", "root.b.c"].
        val alt = substringAfter("root.").split(".")

        // The size reaches 4 only when "root." occurs at least three times, and then a single
        // level is dropped.
        return if (split("root.").size >= 4) {
            listOf("root.${alt.drop(1).joinToString(".")}")
        } else {
            listOf(
                "root.${alt.drop(2).joinToString(".")}",
                "root.${alt.drop(1).joinToString(".")}"
            )
        }
    }

/**
 * The first pass tags each connection whose destination-side endpoint matches an id's candidate
 * path with that id, and a later match overwrites an earlier one; the second pass maps every id to
 * the tags of connections leaving it, or to an empty list.
 */
fun Component.featuresTo(source: (Connection) -> String, destination: (Connection) -> String): Map<String, List<String>> {
    val destinations = mutableMapOf<String, List<String>>()

    val connections = allConnections
    val froms = allFeatures.map { it.id } + allComponents.filter { it.kind == ComponentKind.Data || it.kind == ComponentKind.Access }.map { it.id }
    val connectionTargets = mutableMapOf<String, String>()

    for (from in froms) {
        val fromPaths = from.noHardware

        val targets = connections
            .filter { c -> fromPaths.contains(destination(c)) }
        targets.forEach {c ->
            connectionTargets[c.id] = from
        }
    }

    for (from in froms) {
        val fromPaths = from.noHardware

        val targets = connections
            .filter { c ->fromPaths.contains(source(c)) }
            .mapNotNull { connectionTargets[it.id] }
        destinations[from] = targets
    }

    return destinations
}

fun Component.featuresToDestinations() = featuresTo({ it.source }, { it.destination })

/**
 * Swapping the endpoint selectors makes each list hold upstream ids.
 */
fun Component.featuresToSources() = featuresTo({ it.destination }, { it.source })

val Component.allComponents: List<Component>
    get() {
        val list = mutableListOf<Component>()
        internalAllComponents(list)
        return list
    }

/**
 * Pre-order, so the receiver comes first.
 */
private fun Component.internalAllComponents(list: MutableList<Component>) {
    list.add(this)
    components.forEach {
        it.internalAllComponents(list)
    }
}

val Component.allConnections: List<Connection>
    get() {
        val list = mutableListOf<Connection>()
        list.addAll(connections)
        components.forEach {
            list.addAll(it.allConnections)
        }
        return list
    }

val Component.allFeatures: List<Feature>
    get() {
        val list = mutableListOf<Feature>()
        list.addAll(features)
        components.forEach { list.addAll(it.allFeatures) }
        return list
    }

/**
 * Takes the first property with a matching name, or null if none matches.
 */
fun Component.property(key: String) = properties.find { p -> p.name == key }?.value

val FeatureDirection.isIn: Boolean
    get() = this == FeatureDirection.In || this == FeatureDirection.Requires

/**
 * Values that are blank or a lone angle bracket.
 */
val FeatureData.ignoreText get() = value.isBlank() || value == "<" || value == ">"
val FeatureData.ignoreLink get() = value.isBlank()

val Component.isPeriodicThread
    get() = kind == ComponentKind.Thread
        && property(DispatchProtocol) == DispatchProtocolPeriodic

/**
 * A missing or non-integer value gives 0, while majorFrame and the slot getters return null.
 */
val Component.period get() = property(Period)?.toIntOrNull() ?: 0

val Component.deadline get() = property(Deadline)?.toIntOrNull() ?: 0

val Component.majorFrame get() = property(MajorFrame)?.toIntOrNull()

val Component.slotStart get() = property(SlotBegin)?.toIntOrNull()
val Component.slotEnd get() = property(SlotEnd)?.toIntOrNull()
