/*
 * Supplies named-pipe endpoints for the SSH agent proxy. generateKey builds a random pipe path,
 * exists probes that path by opening it, and create wraps it in a WindowsNamedPipeAgentIpc.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.system.WindowsError
import java.io.IOException

class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean {
    val hFile = try {
      NamedPipeApi.openExistingFile(key, -1073741820) // access mask 0xC0000004
    } catch (e: NamedPipeApi.Win32Exception) {
      // Only a not-found error means absent. Any other failure is raised as an IOException.
      if (e.errorCode == 2) { // ERROR_FILE_NOT_FOUND
        return false
      }

      throw IOException("pipe $key: failed to check existence, lastError=${WindowsError.prettyHRESULT(e.errorCode)}", e)
    }

    NamedPipeApi.closeHandle(hFile)

    return true
  }

  override fun generateKey(): String {
    val filePart = FileUtilRt.generateRandomTemporaryPath("saf", "")

    // The random part goes after the local-machine pipe namespace prefix.
    return "\\\\.\\pipe\\$filePart"
  }

  override fun create(key: String): SshAgentIpc {
    return WindowsNamedPipeAgentIpc(key)
  }
}
