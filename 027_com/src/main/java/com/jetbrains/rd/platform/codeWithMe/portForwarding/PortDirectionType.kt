package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** A host port opened on the client (direct), or a client port opened on the host (reversed). */
enum class PortDirectionType {
  DIRECT,
  REVERSED
}
