/*
 * Collects the identity of the running backend IDE (product code, build number, operating system,
 * CPU architecture and OS version) into one value that other code in the package, such as the
 * plugin archive URL builder, reads. The companion factory is the single entry point, and each
 * value that cannot be determined is routed to `invalid` instead of being guessed.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.util.system.CpuArch
import com.intellij.openapi.util.SystemInfo

/**
 * `ideMode` defaults to "rdBackend" and is not set by `current`, so it is the only mode this
 * factory produces.
 */
internal data class BackendIdeEnvironment(
  val os: String,
  val osVersion: String,
  val arch: String,
  val appType: String,
  val productCode: String,
  val build: String,
  val ideMode: String = "rdBackend",
) {
  companion object {
    fun current(appType: String): BackendIdeEnvironment {
      val buildInfo = ApplicationInfo.getInstance().build
      // A null or blank product code is treated the same way, so an empty string never reaches the
      // URL query.
      val productCode = buildInfo.productCode?.takeIf { it.isNotBlank() }
        ?: invalid("IDE product code is unavailable")
      // The build is taken without its product prefix because the code is stored in its own field
      // and recombined later as "code-build".
      val build = buildInfo.asStringWithoutProductCode().takeIf { it.isNotBlank() }
        ?: invalid("IDE build number is unavailable")
      // Checks run in order Mac, Windows, Linux; any other OS goes to `invalid`, and the spellings
      // here are the values sent downstream.
      val os = when {
        SystemInfo.isMac -> "macOs"
        SystemInfo.isWindows -> "windows"
        SystemInfo.isLinux -> "linux"
        else -> invalid("Unsupported operating system")
      }
      // Only 64-bit x86, ARM64 and 32-bit x86 map to a name; every other architecture goes to
      // `invalid`.
      val arch = when (CpuArch.CURRENT) {
        CpuArch.X86_64 -> "x64"
        CpuArch.ARM64 -> "arm64"
        CpuArch.X86 -> "x86"
        else -> invalid("Unsupported CPU architecture")
      }
      return BackendIdeEnvironment(
        os = os,
        osVersion = SystemInfo.OS_VERSION,
        arch = arch,
        appType = appType,
        productCode = productCode,
        build = build,
      )
    }
  }
}
