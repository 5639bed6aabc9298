/*
 * Collects Windows details through JNA. The charset comes from the ANSI code page reported by
 * Kernel32 GetACP, and the build and display versions come from values under the
 * HKEY_LOCAL_MACHINE CurrentVersion registry key. Each registry read logs the failure and returns
 * null instead of throwing. As a result, getWindowsInfo still produces a WindowsInfo when values
 * are missing, with a null version or a shortened display name.
 */
package com.jetbrains.app.os.internal

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.info
import com.jetbrains.app.logger.tag
import com.jetbrains.app.logger.warn
import com.jetbrains.app.os.WindowsInfo
import com.sun.jna.Native
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions
import java.nio.charset.Charset

internal object WindowsInfoProvider {
  private val LOG = Logger.tag("WindowsInfoProvider")
  private const val WINDOWS_VERSION_REGISTRY_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion"

  private object WinRegKeys {
    const val PATH = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion"
    const val BUILD_NUMBER = "CurrentBuildNumber"
    const val UPDATE_BUILD_VERSION = "UBR"
    const val PRODUCT_NAME = "ProductName"
    const val DISPLAY_VERSION = "DisplayVersion"
  }

  fun getWindowsInfo(): WindowsInfo {
    return WindowsInfo(getSystemCharset(), getSystemVersion(), getDisplayVersion())
  }

  /**
   * An ACP of 65001 maps straight to UTF-8. Otherwise each prefix is joined with the code page
   * number, so 1252 tries "windows-1252" first. Unsupported names throw, and the loop moves on to
   * the next prefix. If no prefix works, the JVM default charset is used.
   */
  private fun getSystemCharset(): Charset {
    val acp = Win32Nls.INSTANCE.GetACP()
    if (acp == 65001) return Charsets.UTF_8

    // charset name prefixes tried in turn with the ANSI code page number
    val prefixes = arrayOf("windows-", "x-windows-", "x-mswin-", "IBM", "x-IBM")
    for (prefix in prefixes) {
      try {
        val charset = Charset.forName(prefix + acp)
        LOG.info("Using charset $charset for ACP $acp")
        return charset
      } catch (_: Exception) { }
    }
    return Charset.defaultCharset()
  }

  /**
   * Build "19045" with UBR 3803 gives "19045.3803". If either value is missing, the result is null
   * rather than a partial version.
   */
  private fun getSystemVersion(): String? {
    val buildNumber = getPropertyFromRegistry(WinRegKeys.BUILD_NUMBER)
    val patchVersion = getIntPropertyFromRegistry(WinRegKeys.UPDATE_BUILD_VERSION)
    return if (patchVersion != null && buildNumber != null) "$buildNumber.$patchVersion" else null
  }

  /**
   * ProductName defaults to "Windows". DisplayVersion is appended after a space only when it can
   * be read.
   */
  private fun getDisplayVersion(): String {
    val productName = getPropertyFromRegistry(WinRegKeys.PRODUCT_NAME) ?: "Windows"
    val displayVersion = getPropertyFromRegistry(WinRegKeys.DISPLAY_VERSION)
    return listOfNotNull(productName, displayVersion).joinToString(separator = " ")
  }

  private fun getPropertyFromRegistry(propertyName: String): String? {
    try {
      return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, WinRegKeys.PATH, propertyName)
    }
    catch (e: Exception) {
      LOG.warn("Cannot fetch the $propertyName property from the Windows registry [Registry key: ${WinRegKeys.PATH}]", e)
    }
    return null
  }
  /**
   * UBR is read as an integer registry value, not a string, so it needs this separate reader.
   */
  private fun getIntPropertyFromRegistry(propertyName: String): Int? {
    try {
      return Advapi32Util.registryGetIntValue(WinReg.HKEY_LOCAL_MACHINE, WinRegKeys.PATH, propertyName)
    }
    catch (e: Exception) {
      LOG.warn("Cannot fetch the $propertyName property from the Windows registry [Registry key: ${WinRegKeys.PATH}]", e)
    }
    return null
  }

  private interface Win32Nls : StdCallLibrary {
    fun GetACP(): Int

    companion object {
      /**
       * The library is loaded with Unicode options. If the load result is null, the fallback
       * object makes GetACP return 0.
       */
      val INSTANCE: Win32Nls =
        Native.load("Kernel32", Win32Nls::class.java, W32APIOptions.UNICODE_OPTIONS) ?: object : Win32Nls {
          override fun GetACP(): Int = 0
        }
    }
  }
}
