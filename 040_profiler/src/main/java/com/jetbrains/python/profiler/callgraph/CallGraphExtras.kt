/*
 * Declares diagram extras for call graphs of FunctionStat elements, overriding nothing and so
 * keeping every inherited default.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.extras.DiagramExtras
import com.jetbrains.python.profiler.FunctionStat

class CallGraphExtras : DiagramExtras<FunctionStat>()
