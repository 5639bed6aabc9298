/*
 * Sends a blocking POST or GET request over a Netty channel and returns the response body as an
 * InputStream. Each call builds a request provider and takes a channel. It adds two handlers that
 * share one result callback to the end of the channel pipeline, sends the request and waits for
 * the callback's result. POST uses the library's stream handler, and GET uses
 * HttpResponseStreamHandlerFixed.
 */
package com.intellij.docker.remote.run.netty;

import com.github.dockerjava.netty.ChannelProvider;
import com.github.dockerjava.netty.handler.HttpRequestProvider;
import com.github.dockerjava.netty.handler.HttpResponseHandler;
import com.github.dockerjava.netty.handler.HttpResponseStreamHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;

import java.io.InputStream;

class InvocationBuilderFixed extends InvocationBuilderCopy {

  public InvocationBuilderFixed(ChannelProvider dockerCmdExecFactory, String resource) {
    super(dockerCmdExecFactory, resource);
  }

  @Override
  public InputStream post(Object entity) {

    final HttpRequestProvider httpRequestProvider = httpPostRequestProvider(entity);

    Channel channel = getChannel();
    final AsyncResultCallbackCopy<InputStream> callback = new AsyncResultCallbackCopy<>();

    HttpResponseHandler responseHandler = new HttpResponseHandler(httpRequestProvider, callback);
    HttpResponseStreamHandler responseStreamHandler = new HttpResponseStreamHandler(callback);

    // The handlers must be in the pipeline before sendRequest, so that the response is never read
    // without them. The response handler is added first, so it sits nearer the head and sees
    // inbound messages before the stream handler does.
    channel.pipeline().addLast(new ChannelHandler[]{responseHandler});
    channel.pipeline().addLast(new ChannelHandler[]{responseStreamHandler});

    sendRequest(httpRequestProvider, channel);

    // Blocks the calling thread until one of the two handlers delivers a result to the shared
    // callback.
    return callback.awaitResult();
  }

  @Override
  public InputStream get() {

    final HttpRequestProvider httpRequestProvider = httpGetRequestProvider();

    Channel channel = getChannel();
    final AsyncResultCallbackCopy<InputStream> resultCallback = new AsyncResultCallbackCopy<>();

    HttpResponseHandler responseHandler = new HttpResponseHandler(httpRequestProvider, resultCallback);
    // This is the only difference from post: GET responses go through the
    // HttpResponseStreamHandlerFixed variant.
    HttpResponseStreamHandlerFixed responseStreamHandler = new HttpResponseStreamHandlerFixed(resultCallback);

    channel.pipeline().addLast(new ChannelHandler[]{responseHandler});
    channel.pipeline().addLast(new ChannelHandler[]{responseStreamHandler});

    sendRequest(httpRequestProvider, channel);

    return resultCallback.awaitResult();
  }
}
