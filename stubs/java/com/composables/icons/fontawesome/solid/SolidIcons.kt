// Stand-in for the Font Awesome icon package (com.composables.icons.fontawesome), which no
// registry here serves: placeholders for the two solid icons that the plug-in shows.
package com.composables.icons.fontawesome.solid

import androidx.compose.ui.graphics.vector.ImageVector
import com.composables.icons.fontawesome.FontAwesome

val FontAwesome.Solid.ExclamationTriangle: ImageVector by lazy { FontAwesome.icon("ExclamationTriangle") }
val FontAwesome.Solid.AngleDoubleRight: ImageVector by lazy { FontAwesome.icon("AngleDoubleRight") }
