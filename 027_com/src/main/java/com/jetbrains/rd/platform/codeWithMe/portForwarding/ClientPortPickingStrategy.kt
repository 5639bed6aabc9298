package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** What to do when the preferred client port is busy. */
enum class ClientPortPickingStrategy {
  REASSIGN_WHEN_BUSY,
  ERROR_WHEN_BUSY
}
