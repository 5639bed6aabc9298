package com.jetbrains.gateway.ssh

import com.intellij.idea.Main
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * The remote-dev launcher's deploy inputs over SSH, against sshd on this machine (.ci/run starts it with the user wdtest;
 * WD_SFTP_PORT sets its port).
 */
class HostDeployInputsTest {
  private val port = System.getenv().getOrDefault("WD_SFTP_PORT", "2222").toInt()

  private fun listening(): Boolean = runCatching { Socket().use { it.connect(InetSocketAddress("localhost", port), 2000) } }.isSuccess

  /** Inputs made from credentials run the host's commands through the logging executor over the registered SSH executors;
   *  each later stage keeps that same executor and adds what it is given. */
  @Test
  fun stagesShareTheLoggingExecutor(@TempDir folder: Path): Unit = runBlocking {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)")
    Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val credentials = RemoteCredentialsHolder().apply {
      host = "localhost"; this.port = this@HostDeployInputsTest.port; userName = "wdtest"; password = "wdtest"
    }
    val withHostInfo = HostDeployInputs.WithHostInfo(credentials)
    assertEquals("wdtest@localhost:$port", withHostInfo.loggingCommandExecutor.uniqueConfigId)
    val shell = ShellFacade.fromExecutor(withHostInfo.loggingCommandExecutor)
    assertEquals(listOf("deploy inputs"), shell.executeAssertSuccessAndGetStdoutLines(ShellArgument.PlainText("echo"), ShellArgument.PlainText("deploy inputs")))

    val target = object : DeployTargetInfo {}
    val fullySpecified = withHostInfo.upgrade(HighLevelHostAccessor.fromShell(shell)).upgrade("/home/wdtest/project", target)
    assertSame(withHostInfo.loggingCommandExecutor, fullySpecified.loggingCommandExecutor)
    assertEquals("/home/wdtest/project", fullySpecified.remoteProjectPath)
    assertSame(target, fullySpecified.deployTarget)
  }
}
