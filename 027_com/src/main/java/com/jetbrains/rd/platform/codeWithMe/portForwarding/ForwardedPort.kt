package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.Disposable

/** A port of this machine forwarded to a remote client (or a client's port forwarded here), as its [configuration] says. */
interface ForwardedPort {
  val targetPortNumber: Int
  val labels: Set<String>
  val configuration: PortConfiguration
  var presentation: PortPresentation

  /** The port number on the other side of the forwarding. */
  val counterpartPortNumber: Int

  /** [listener] hears of this port's changes until [disposable] is disposed. */
  fun addPortListener(disposable: Disposable, listener: ForwardedPortListener)
}
