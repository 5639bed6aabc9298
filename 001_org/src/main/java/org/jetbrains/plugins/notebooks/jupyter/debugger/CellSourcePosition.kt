package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.xdebugger.XSourcePosition

/**
 * Where a notebook cell starts (its first line in the original notebook file); cells are told
 * apart by this position.
 */
data class CellSourcePosition(val start: XSourcePosition)
