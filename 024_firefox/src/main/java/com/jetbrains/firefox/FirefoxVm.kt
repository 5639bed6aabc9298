package com.jetbrains.firefox

import io.netty.buffer.ByteBuf
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.VmBase

/** A Firefox tab under debug: its requests go through the command processor, its sources through the script manager. */
abstract class FirefoxVm(tabListener: DebugEventListener) : VmBase(tabListener) {
  val commandProcessor = FirefoxCommandProcessor(this)

  val scriptManager = FirefoxScriptManager(this)

  /** The actor of the attached tab; null until a tab is attached. */
  @Volatile var tabActor: String? = null

  abstract fun writeMessage(content: ByteBuf): Boolean
}
