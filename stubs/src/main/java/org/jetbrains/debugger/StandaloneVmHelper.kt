// Stand-in for the IDE host (JS debugger framework): attach state of a VM over its own channel.
package org.jetbrains.debugger

import io.netty.buffer.ByteBuf
import io.netty.channel.Channel
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.rpc.MessageProcessor

open class StandaloneVmHelper(private val vm: VmEx, private val messageProcessor: MessageProcessor, private val channel: Channel) : AttachStateManager {
  val channelIfActive: Channel?
    get() = if (channel.isActive) channel else null

  override val isAttached: Boolean
    get() = channel.isActive

  interface VmEx : Vm {
    fun writeMessage(content: ByteBuf): Boolean

    fun createDisconnectRequest(): Request<out Any>?
  }
}
