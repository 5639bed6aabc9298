// Stand-in for the IDE host: logs an exception raised in a channel and closes the channel.
package org.jetbrains.io;

import com.intellij.openapi.diagnostic.Logger;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

@ChannelHandler.Sharable
public final class ChannelExceptionHandler extends ChannelInboundHandlerAdapter {
  private static final ChannelExceptionHandler INSTANCE = new ChannelExceptionHandler();

  public static ChannelExceptionHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
    Logger.getInstance(ChannelExceptionHandler.class).error(cause);
    context.channel().close();
  }
}
