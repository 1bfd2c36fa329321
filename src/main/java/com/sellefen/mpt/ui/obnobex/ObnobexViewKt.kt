package com.sellefen.mpt.ui.obnobex

import androidx.compose.ui.graphics.vector.ImageVector
import obnobex.ComponentKind
import obnobex.FeatureDirection
import obnobex.FeatureKind
import com.sellefen.widget.icon.aadlBus
import com.sellefen.widget.icon.aadlData
import com.sellefen.widget.icon.aadlDataAccessProvides
import com.sellefen.widget.icon.aadlDataAccessRequires
import com.sellefen.widget.icon.aadlDataPortIn
import com.sellefen.widget.icon.aadlDataPortOut
import com.sellefen.widget.icon.aadlEventDataPortIn
import com.sellefen.widget.icon.aadlEventDataPortOut
import com.sellefen.widget.icon.aadlEventPortIn
import com.sellefen.widget.icon.aadlEventPortOut
import com.sellefen.widget.icon.aadlProcess
import com.sellefen.widget.icon.aadlProcessor
import com.sellefen.widget.icon.aadlSubProgramAccessProvides
import com.sellefen.widget.icon.aadlSubProgramAccessRequires
import com.sellefen.widget.icon.aadlThread

/**
 * Returns null for ticks rows and for component kinds not listed below. This when has no else
 * branch, so any new ObnobexItem subtype must be handled here before it compiles.
 */
fun iconForComponent(
    item: ObnobexItem
): ImageVector? =
    when (item) {
        is ComponentItem -> {
            when (item.component.kind) {
                ComponentKind.Processor -> aadlProcessor
                ComponentKind.Process -> aadlProcess
                ComponentKind.Thread -> aadlThread
                ComponentKind.Data -> aadlData
                // Bus, Channel and Message kinds all share the bus icon.
                ComponentKind.Bus, ComponentKind.Channel, ComponentKind.Message -> aadlBus
                else -> null
            }
        }

        is FeatureItem -> {
            // This when covers every FeatureKind with no else branch, so a new kind will not
            // compile until it is given an icon.
            when (item.feature.kind) {
                FeatureKind.Data -> {
                    // Any direction other than In gets the Out icon.
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlDataPortIn
                        else -> aadlDataPortOut
                    }
                }

                FeatureKind.Event -> {
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlEventPortIn
                        else -> aadlEventPortOut
                    }
                }

                FeatureKind.EventData -> {
                    when (item.feature.direction) {
                        FeatureDirection.In -> aadlEventDataPortIn
                        else -> aadlEventDataPortOut
                    }
                }

                FeatureKind.DataAccess -> {
                    // Any direction other than Provides gets the requires icon.
                    when (item.feature.direction) {
                        FeatureDirection.Provides -> aadlDataAccessProvides
                        else -> aadlDataAccessRequires
                    }
                }

                FeatureKind.SubProgramAccess -> {
                    when (item.feature.direction) {
                        FeatureDirection.Provides -> aadlSubProgramAccessProvides
                        else -> aadlSubProgramAccessRequires
                    }
                }
            }
        }

        is TicksItem -> null
    }

fun labelForComponent(
    item: ObnobexItem
): String =
    when (item) {
        is ComponentItem -> item.component.name
        is FeatureItem -> item.feature.name
        // TicksItem is matched as an object, so its label is fixed rather than read from a model
        // name.
        TicksItem -> "Ticks"
    }
