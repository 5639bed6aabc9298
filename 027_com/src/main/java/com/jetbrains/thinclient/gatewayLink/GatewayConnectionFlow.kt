/*
 * Connection flow named "Gateway" that, when connected, passes the URL and user name from its
 * arguments to the shared Gateway link service.
 */
package com.jetbrains.thinclient.gatewayLink

import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlow

class GatewayConnectionFlow(
  private val args: ConnectionFlowArguments,
) : LinkConnectionFlow {
  override val name: String = "Gateway"

  override suspend fun connect() {
    GatewayLinkService.getInstance().connectToGateway(args.url, args.userName)
  }
}
