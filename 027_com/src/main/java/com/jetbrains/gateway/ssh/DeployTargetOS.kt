package com.jetbrains.gateway.ssh

/** The operating system and CPU architecture of a deploy target. */
data class DeployTargetOS(val osKind: OSKind, val osArch: OSArch) {
  enum class OSKind { Windows, Linux, MacOs, Unknown }

  enum class OSArch { X86_64, ARM_64, Unknown }
}
