package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade

/**
 * A host made ready for deploying: its files and the tools the deploy needs there.
 */
interface HighLevelHostAccessor {
  val fileAccessor: HostFileAccessor

  /** Whether the host has the tool that unpacks [archive] (tar for .tar.gz, unzip for .zip). */
  suspend fun canUnarchive(archive: ShellArgument.RemotePath): DependencyCheckResult

  companion object {
    fun fromShell(shell: ShellFacade): HighLevelHostAccessor = ShellHostAccessor(shell)
  }
}

class DependencyCheckResult(val isDependencyPresent: Boolean, val errorMessage: String?)

/** The host reached through its shell. */
private class ShellHostAccessor(private val shell: ShellFacade) : HighLevelHostAccessor {
  override val fileAccessor: HostFileAccessor get() = shell.fileAccessor

  override suspend fun canUnarchive(archive: ShellArgument.RemotePath): DependencyCheckResult {
    val tool = when (getArchiveExtension(archive.rawValue)) {
      "tar.gz" -> "tar"
      "zip" -> "unzip"
      else -> return DependencyCheckResult(false, "Unknown archive type: ${archive.rawValue}")
    }
    return if (shell.hasExecutableInPath(tool)) DependencyCheckResult(true, null)
    else DependencyCheckResult(false, "$tool is not found on ${shell.executor.host}")
  }

  override fun toString(): String = "ShellHostAccessor(${shell.executor})"
}
