/*
 * Runs a FirefoxVm over a Netty channel. A decoder appended to the pipeline passes each decoded
 * message to the command processor as JSON. Outgoing messages are written only while the helper
 * reports the channel as active. Disconnecting detaches the current tab actor, if one is set.
 */
package com.jetbrains.firefox

import io.netty.buffer.ByteBuf
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.StandaloneVmHelper
import org.jetbrains.io.ChannelExceptionHandler
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.rpc.LOG

class StandaloneFirefoxVm(tabListener: DebugEventListener, channel: Channel) : FirefoxVm(tabListener), StandaloneVmHelper.VmEx {
  private val vmHelper: StandaloneVmHelper

  init {
    vmHelper = StandaloneVmHelper(this, commandProcessor, channel)

    channel.pipeline().addLast(object : FirefoxMessageDecoder() {
      override fun processMessage(response: CharSequence, context: ChannelHandlerContext) {
        try {
          commandProcessor.processIncomingJson(JsonReaderEx(response))
        }
        catch (e: Exception) {
          LOG.error(e)
        }
      }
    }, ChannelExceptionHandler.getInstance())
  }

  override fun writeMessage(content: ByteBuf): Boolean {
    val channel = vmHelper.channelIfActive
    // Returns false if the channel is inactive or the write future has been cancelled.
    return channel != null && !FirefoxCommandProcessor.write(content, channel).isCancelled
  }

  override fun createDisconnectRequest(): FirefoxRequest<Void>? {
    // With no tab actor there is nothing to detach, so no disconnect request is built.
    tabActor?.let { return FirefoxRequest.detach(it) } ?: return null
  }

  override val attachStateManager: StandaloneVmHelper = vmHelper
}
