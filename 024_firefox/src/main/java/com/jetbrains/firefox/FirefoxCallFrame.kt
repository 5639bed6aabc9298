package com.jetbrains.firefox

import org.jetbrains.debugger.CallFrame

/** A frame of a paused Firefox tab; its script is known by the source actor or, failing that, by URL. */
class FirefoxCallFrame(val scriptId: String?, val scriptUrl: String?, override val line: Int) : CallFrame
