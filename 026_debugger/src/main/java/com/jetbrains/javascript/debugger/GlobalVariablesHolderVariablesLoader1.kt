package com.jetbrains.javascript.debugger

import org.jetbrains.debugger.DebuggerViewSupport

/** Loads the global variables of the view's VM into the holder (see GlobalVariablesHolderVariablesLoaderLoadThenAsync). */
class GlobalVariablesHolderVariablesLoader1(val outer: VariablesHolder, val viewSupport: DebuggerViewSupport)
