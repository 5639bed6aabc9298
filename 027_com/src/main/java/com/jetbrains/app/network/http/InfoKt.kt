/*
 * Builds a user-agent string from a moniker and the current OS kernel and CPU architecture.
 */
@file:JvmName("InfoKt")

package com.jetbrains.app.network.http

import com.jetbrains.app.os.CpuArch
import com.jetbrains.app.os.Os

fun userAgentString(moniker: String): String {
  return "$moniker (${Os.current.kernelName}; ${CpuArch.current.archName})"
}
