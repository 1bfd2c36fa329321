// Stand-in for the host program's formatting of errors (com.sellefen.mpt.exe), which is not
// available here.
package com.sellefen.mpt.exe

fun format(throwable: Throwable, withMessage: Boolean, withStackTrace: Boolean): String = buildString {
    append(throwable::class.simpleName)
    if (withMessage) throwable.message?.let { append(": ").append(it) }
    if (withStackTrace) throwable.stackTrace.forEach { append("\n    at ").append(it) }
}
