/*
 * Reassembles Firefox debug packets from TCP reads. Each ByteBuf is appended to one growing
 * buffer, and every complete "length:json" packet in it is decoded and passed to the subclass's
 * processMessage in arrival order.
 */
package com.jetbrains.firefox

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter

/** Cuts Firefox's packets ("length:json") out of the incoming bytes and hands on each JSON text. */
abstract class FirefoxMessageDecoder : ChannelInboundHandlerAdapter() {
  private val cumulation: ByteBuf = Unpooled.buffer()

  override fun channelRead(context: ChannelHandlerContext, message: Any) {
    if (message !is ByteBuf) {
      context.fireChannelRead(message)
      return
    }
    try {
      cumulation.writeBytes(message)
    }
    finally {
      // Released even if the copy fails, since this handler consumes the buffer.
      message.release()
    }
    while (true) {
      val colon = cumulation.indexOf(cumulation.readerIndex(), cumulation.writerIndex(), ':'.code.toByte())
      if (colon < 0) break
      val length = cumulation.toString(cumulation.readerIndex(), colon - cumulation.readerIndex(), Charsets.US_ASCII).toInt()
      // Waits for more bytes when the body is partial. For example, "5:{}" declares 5 bytes but
      // has only 2, so the header stays for the next read.
      if (cumulation.writerIndex() - (colon + 1) < length) break
      val json = cumulation.toString(colon + 1, length, Charsets.UTF_8)
      cumulation.readerIndex(colon + 1 + length)
      cumulation.discardReadBytes()
      processMessage(json, context)
    }
  }

  protected abstract fun processMessage(response: CharSequence, context: ChannelHandlerContext)
}
