// Stand-in for the host's icon set (com.sellefen.widget.icon), which is not available here: each
// icon is a plain placeholder, one solid shape in its own colour, read from stubs/resources/icons.
package com.sellefen.widget.icon

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.loadXmlImageVector
import androidx.compose.ui.unit.Density
import org.xml.sax.InputSource

private object AadlIcons

private fun icon(name: String): ImageVector =
    AadlIcons::class.java.getResourceAsStream("/icons/$name.xml")!!.use { loadXmlImageVector(InputSource(it), Density(1f)) }

val aadlProcessor by lazy { icon("aadlProcessor") }
val aadlProcess by lazy { icon("aadlProcess") }
val aadlThread by lazy { icon("aadlThread") }
val aadlData by lazy { icon("aadlData") }
val aadlBus by lazy { icon("aadlBus") }
val aadlDataPortIn by lazy { icon("aadlDataPortIn") }
val aadlDataPortOut by lazy { icon("aadlDataPortOut") }
val aadlEventPortIn by lazy { icon("aadlEventPortIn") }
val aadlEventPortOut by lazy { icon("aadlEventPortOut") }
val aadlEventDataPortIn by lazy { icon("aadlEventDataPortIn") }
val aadlEventDataPortOut by lazy { icon("aadlEventDataPortOut") }
val aadlDataAccessProvides by lazy { icon("aadlDataAccessProvides") }
val aadlDataAccessRequires by lazy { icon("aadlDataAccessRequires") }
val aadlSubProgramAccessProvides by lazy { icon("aadlSubProgramAccessProvides") }
val aadlSubProgramAccessRequires by lazy { icon("aadlSubProgramAccessRequires") }
