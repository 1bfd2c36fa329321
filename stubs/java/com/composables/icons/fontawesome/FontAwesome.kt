// Stand-in for the Font Awesome icon package (com.composables.icons.fontawesome), which no
// registry here serves: each icon is a plain placeholder, one solid shape in its own colour.
package com.composables.icons.fontawesome

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.loadXmlImageVector
import androidx.compose.ui.unit.Density
import org.xml.sax.InputSource

object FontAwesome {
    object Solid

    internal fun icon(name: String): ImageVector =
        FontAwesome::class.java.getResourceAsStream("/icons/$name.xml")!!.use { loadXmlImageVector(InputSource(it), Density(1f)) }
}
