package com.jetbrains.gateway.ssh.deploy

import com.intellij.idea.Main
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.SshCommandExecutorCreator
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/**
 * The remote-dev launcher's host deploy primitives over SSH, against sshd on this machine (.ci/run starts it with the user
 * wdtest; WD_SFTP_PORT sets its port).
 */
class ShellFacadeTest {
  private val port = System.getenv().getOrDefault("WD_SFTP_PORT", "2222").toInt()

  private fun listening(): Boolean = runCatching { Socket().use { it.connect(InetSocketAddress("localhost", port), 2000) } }.isSuccess

  /** Through the registered SSH executors: the host's shell knows its OS and home; a directory with a space is made, a file
   *  sent over SFTP is found and read back line by line, a missing one is not found, and a failing command is a DeployException
   *  quoting its stderr. */
  @Test
  fun deployPrimitivesOverSsh(@TempDir folder: Path): Unit = runBlocking {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)")
    Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val credentials = RemoteCredentialsHolder().apply {
      host = "localhost"; this.port = this@ShellFacadeTest.port; userName = "wdtest"; password = "wdtest"
    }
    val executor = with(SshCommandExecutorCreator) { credentials.asSshHostExecutor(false) }
    assertEquals("wdtest@localhost:$port", executor.uniqueConfigId)
    val shell = ShellFacade.fromExecutor(executor)
    assertEquals(DeployTargetOS.OSKind.Linux, shell.os.osKind)
    val home = shell.homeDir()
    assertEquals("/home/wdtest", home.rawValue)

    val root = home / "gw-${UUID.randomUUID()}"
    val dir = root / "a b"
    try {
      shell.mkdirs(dir)
      val local = folder.resolve("x.txt")
      Files.writeString(local, "one\ntwo \$HOME\n")
      var sent = 0L
      shell.fileAccessor.uploadFile(local, (dir / "x.txt").rawValue) { sent = it }
      assertEquals(Files.size(local), sent)
      assertTrue(shell.fileExists(dir / "x.txt"))
      assertFalse(shell.fileExists(dir / "y.txt"))
      assertEquals(listOf("one", "two \$HOME"), shell.readFile(dir / "x.txt"))
      val failure = assertThrows<DeployException> { shell.readFile(dir / "y.txt") }
      assertTrue(failure.message.contains("No such file"), failure.message)
    }
    finally {
      shell.executeAndReturnExitCode(ShellArgument.PlainText("rm"), ShellArgument.PlainText("-rf"), root)
    }
  }
}
