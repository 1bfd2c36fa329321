/*
 * Kinds unfolded by default, and a composition local for the hovered position that is null unless
 * provided.
 */
@file:JvmName("ObnobexStateKt")

package com.sellefen.mpt.ui.obnobex

import androidx.compose.runtime.compositionLocalOf
import obnobex.ComponentKind

val defaultUnfoldKind = setOf(ComponentKind.Processor, ComponentKind.Process, ComponentKind.Thread)

val ObnobexLocalMousePosition = compositionLocalOf<Hovered?> { null }
