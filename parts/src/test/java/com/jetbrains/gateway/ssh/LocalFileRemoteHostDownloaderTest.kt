package com.jetbrains.gateway.ssh

import com.intellij.idea.Main
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.gateway.ssh.SshCommandExecutorCreator.Companion.asSshHostExecutor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.HexFormat
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/**
 * The remote-dev launcher's upload of a local IDE backend archive to the host, against sshd on this machine (.ci/run starts it
 * with the user wdtest; WD_SFTP_PORT sets its port).
 */
class LocalFileRemoteHostDownloaderTest {
  private val port = System.getenv().getOrDefault("WD_SFTP_PORT", "2222").toInt()

  private fun listening(): Boolean = runCatching { Socket().use { it.connect(InetSocketAddress("localhost", port), 2000) } }.isSuccess

  /** The archive's hash names the target, the archive and its SHA-256; with room on the host it lands at the rooted location
   *  (tar found there); with too little room, or at a relative location, nothing is sent. */
  @Test
  fun uploadsTheBackendArchive(@TempDir folder: Path): Unit = runBlocking {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)")
    Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val credentials = RemoteCredentialsHolder().apply {
      host = "localhost"; this.port = this@LocalFileRemoteHostDownloaderTest.port; userName = "wdtest"; password = "wdtest"
    }
    val shell = ShellFacade.fromExecutor(credentials.asSshHostExecutor(false))
    val archive = folder.resolve("backend.tar.gz")
    Files.writeString(archive, "backend\n")
    val downloader = LocalFileRemoteHostDownloader(archive)
    assertEquals("tar.gz", downloader.getArchiveExtension())
    val sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive)))
    assertEquals("Linux-X86_64-backend.tar.gz-$sha", downloader.getDownloadHash(DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.X86_64)))

    val root = shell.homeDir() / "gw-${UUID.randomUUID()}"
    val accessor = HighLevelHostAccessor.fromShell(shell)
    try {
      shell.mkdirs(root)
      assertThrows<IllegalStateException> { downloader.downloadArchiveOnRemote(EmptyProgressIndicator(), accessor, root / "small.tar.gz", 10) }
      assertFalse(shell.fileExists(root / "small.tar.gz"))
      assertThrows<IllegalStateException> {
        downloader.downloadArchiveOnRemote(EmptyProgressIndicator(), accessor, shell.makeRemotePath(ShellArgument.PlainText("rel.tar.gz")), Long.MAX_VALUE)
      }
      downloader.downloadArchiveOnRemote(EmptyProgressIndicator(), accessor, root / "backend.tar.gz", Long.MAX_VALUE)
      assertEquals(listOf("backend"), shell.readFile(root / "backend.tar.gz"))
    }
    finally {
      shell.executeAndReturnExitCode(ShellArgument.PlainText("rm"), ShellArgument.PlainText("-rf"), root)
    }
  }
}
