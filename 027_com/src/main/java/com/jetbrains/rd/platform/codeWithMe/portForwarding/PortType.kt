package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** A TCP port that the user forwarded, or one that the IDE forwards for itself. */
enum class PortType {
  TCP,
  NON_USER_TCP
}
