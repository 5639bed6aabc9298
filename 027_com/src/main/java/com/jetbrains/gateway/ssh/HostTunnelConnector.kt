package com.jetbrains.gateway.ssh

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetAddress
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface HostTunnelConnector {
  val host : String
  val type: String? get() = null
  /**
   * A connector can override this method returning `true` to indicate that this connector supports
   * port forwarding check via link [connect] function.
   */
  val supportsPortForwardingCheck: Boolean get() = false

  /**
   * When implementing this method, do not call [connect] as supported in most environments.
   * It exists only for compatibility and will be removed at some point.
   *
   * When using this method, the address family cannot be controlled
   * and varies based on whether the connector supports IPv6 on this system.
   * Try to use [connect] with more parameters instead.
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated(
    "On IPv4+IPv6 systems, binds to unclear address family - use connect with more parameters",
    ReplaceWith("connect"),
  )
  suspend fun connect(
    lifetime: Lifetime,
    port: Int
  ): Int = connect(lifetime, InetAddress.getLoopbackAddress(), "127.0.0.1", port)

  /**
   * Each connect overload defaults to calling the other, so an implementation must override at
   * least one or calls recurse without end.
   */
  suspend fun connect(
    lifetime: Lifetime,
    localAddress: InetAddress,
    remoteLocalAddress: String,
    port: Int,
  ): Int = connect(lifetime, port)
}
