package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

/** What to do when the preferred port of a server socket is busy. */
enum class ServerSocketPortPickingStrategy {
  REASSIGN_WHEN_BUSY,
  ERROR_WHEN_BUSY
}
