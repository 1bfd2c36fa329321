// Stand-in for the host program's text helpers (com.sellefen.ui.mpt), which are not available here.
package com.sellefen.ui.mpt

import androidx.compose.ui.text.AnnotatedString

fun String.getAnnotated(): AnnotatedString = AnnotatedString(this)
