// Stand-in for the IDE host's split-mode connection layer: the frames a transport carries before a wire is set up
package com.intellij.platform.split.connection.protocol.channel.frame

interface Frame

open class SystemFrame : Frame

class TransportIndexFrame(val transportIndex: Int) : SystemFrame()

class TransportAcceptanceFrame(val accepted: Boolean) : SystemFrame()

object FrameFactory {
  fun createTransportAcceptanceFrame(accepted: Boolean): Frame = TransportAcceptanceFrame(accepted)
}
