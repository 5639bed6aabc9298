/*
 * A logger shared by the profiler package, named after the package with a "#" prefix.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.diagnostic.Logger

val LOG = Logger.getInstance("#" + getPackageName())

fun getPackageName(): String {
    return "com.jetbrains.python.profiler"
}
