package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.jetbrains.python.debugger.PyDebugValue

/** A debug value and the offset of the name it was found at. */
data class OffsetValuePair(val offset: Int, val debugValue: PyDebugValue)
