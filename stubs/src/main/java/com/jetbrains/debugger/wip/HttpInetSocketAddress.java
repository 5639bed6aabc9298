// Stand-in for the JavaScript debugger (WIP, the Chrome protocol): the address of a debugger's HTTP endpoint.
package com.jetbrains.debugger.wip;

import java.net.InetSocketAddress;

public class HttpInetSocketAddress extends InetSocketAddress {
  public HttpInetSocketAddress(String host, int port) {
    super(host, port);
  }
}
