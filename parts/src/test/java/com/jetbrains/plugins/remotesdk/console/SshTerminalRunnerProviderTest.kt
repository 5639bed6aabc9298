/*
 * Starts the application in a temporary folder with its console output thrown away. It then takes
 * that project's SshConsoleOptionsProvider, sets a charset on it, and asks
 * SshTerminalRunnerProvider.getRunner for a runner built from those options and an empty
 * RemoteCredentialsHolder.
 */
package com.jetbrains.plugins.remotesdk.console

import com.intellij.idea.Main
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.python.remote.console.SshConsoleOptionsProvider
import java.io.OutputStream
import java.io.PrintStream
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SshTerminalRunnerProviderTest {
  /** With no runner provider registered, the SSH terminal of the project is made for the credentials, in the console options' charset. */
  @Test
  fun noProviderGivesTheProjectsSshTerminal(@TempDir folder: Path) {
    val project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val options = SshConsoleOptionsProvider.getInstance(project)
    options.setCharset(StandardCharsets.ISO_8859_1)
    val credentials = RemoteCredentialsHolder()

    val runner = SshTerminalRunnerProvider.getRunner(project, options, credentials)

    // assertSame checks identity, so the runner must hold these very objects, not equal copies.
    assertSame(project, runner.project)
    assertSame(credentials, runner.credentials)
    assertEquals(StandardCharsets.ISO_8859_1, runner.charset)
  }
}
