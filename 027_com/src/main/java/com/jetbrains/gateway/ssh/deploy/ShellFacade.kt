package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.deploy.ShellArgument.PlainText
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.ssh.deploy.impl.UnixShellFacade
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.using
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.ViewableList
import java.io.InputStream
import java.io.OutputStream
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

/**
 * The shell of a host, reached through [executor]: builds its command lines and paths and runs the file and
 * process commands that deploying a backend needs.
 */
abstract class ShellFacade(
  val executor: HostCommandExecutor,
  val fileAccessor: HostFileAccessor,
  val os: DeployTargetOS,
  val executable: RemotePath,
  val shellType: ShellType,
) {
  enum class ShellType { Sh }

  enum class CompressionType { TarGz }

  abstract fun makeRemotePath(vararg segments: ShellArgument): RemotePath

  abstract fun sftpPathToRemotePath(sftpPath: String): RemotePath

  abstract fun getHostStartCommandLine(pathToIde: RemotePath, pathToProject: RemotePath, stdoutLog: RemotePath, stderrLog: RemotePath): List<ShellArgument>

  abstract suspend fun homeDir(): RemotePath

  /**
   * The command line that runs [args] in the host's login shell; its output starts after [OUTPUT_MARKER].
   */
  abstract fun constructFullCommandLine(args: List<ShellArgument>): List<ShellArgument>

  abstract fun stringifyCommandLine(args: List<ShellArgument>, allowPipelining: Boolean): String

  abstract suspend fun hasExecutableInPath(executableName: String): Boolean

  abstract suspend fun archiveAndDownloadDir(progress: ProgressIndicator, logsDir: RemotePath, output: OutputStream): CompressionType

  abstract suspend fun readFile(path: RemotePath): List<String>

  abstract suspend fun echo(text: ShellArgument): CommandExecutionResultWithParsedStreams

  abstract suspend fun mkdirs(path: RemotePath)

  abstract suspend fun fileExists(path: RemotePath): Boolean

  abstract suspend fun parentDirectory(path: RemotePath): RemotePath

  abstract suspend fun canDownload(): Boolean

  abstract suspend fun directoryListing(path: RemotePath): CommandExecutionResultWithParsedStreams

  abstract suspend fun move(src: RemotePath, dest: RemotePath)

  abstract suspend fun symlink(origin: RemotePath, linkFile: RemotePath)

  /**
   * The value kept in the executor's user data under [key]; computed by [compute] on the first call.
   */
  protected suspend fun <T : Any> cachedCommandGetter(key: Key<T>, compute: suspend () -> T): T {
    executor.userData.getUserData(key)?.let { return it }
    val value = compute()
    executor.userData.putUserData(key, value)
    return value
  }

  /**
   * Runs [args] in the login shell and waits for it to end; stdout holds the lines printed after the marker.
   */
  suspend fun executeLoginShell(lifetime: Lifetime, args: List<ShellArgument>): CommandExecutionResultWithParsedStreams {
    val command = executor.executeCommand(
      lifetime,
      constructFullCommandLine(args).toTypedArray(),
      useTty = false,
      stringifier = { stringifyCommandLine(it.asList(), false) },
    )
    val streams = command.extractStreams()
    withContext(Dispatchers.IO) { streams.stdin.close() }
    val (stdout, stdoutDone) = generateLinesList(lifetime, streams.stdout, "stdout")
    val (stderr, stderrDone) = generateLinesList(lifetime, streams.stderr, "stderr")
    command.userData.putUserData(parsedStderrStreamKey, stderr to stderrDone)
    stdoutDone.await()
    stderrDone.await()
    command.awaitOrKill(Duration.ofSeconds(10))
    val exitCode = command.exitCode ?: -1
    val afterMarker = stdout.indexOf(OUTPUT_MARKER)
    val output = if (afterMarker < 0) emptyList() else stdout.subList(afterMarker + 1, stdout.size).toList()
    return CommandExecutionResultWithParsedStreams(exitCode, output, stderr.toList())
  }

  private suspend fun execute(vararg args: ShellArgument): CommandExecutionResultWithParsedStreams =
    Lifetime.using { lt -> executeLoginShell(lt, args.asList()) }

  suspend fun executeAndReturnExitCode(vararg args: ShellArgument): Int = execute(*args).exitCode

  suspend fun isReturnCodeZero(vararg args: String): Boolean =
    executeAndReturnExitCode(*args.map { PlainText(it) }.toTypedArray()) == 0

  /**
   * Runs the command; a non-zero exit code is a [DeployException] quoting its stderr.
   */
  suspend fun executeAssertSuccess(vararg args: ShellArgument): CommandExecutionResultWithParsedStreams {
    val result = execute(*args)
    if (result.exitCode != 0) {
      throw DeployException("Command '${stringifyCommandLine(args.asList(), true)}' failed with exit code ${result.exitCode}: " +
                            result.stderr.joinToString("\n"))
    }
    return result
  }

  suspend fun executeAssertSuccessAndGetStdoutLines(vararg args: ShellArgument): List<String> = executeAssertSuccess(*args).stdout

  suspend fun executeAssertSuccessAndGetTrimmedStdout(vararg args: ShellArgument): String =
    executeAssertSuccessAndGetStdoutLines(*args).joinToString("\n").trim()

  companion object {
    /** The line a login shell command prints before the command's own output (after the shell's greeting, if any). */
    const val OUTPUT_MARKER: String = "REMOTE_EXEC_OUTPUT_MARKER_"

    /** A command's stderr read as lines, and the future completed when the stream ends. */
    val parsedStderrStreamKey: Key<Pair<IViewableList<String>, CompletableFuture<Unit>>> = Key.create("parsedStderrStream")

    /**
     * Reads [stream] line by line on a background thread into the returned list until the stream ends (the future is
     * then completed) or [lifetime] ends (the stream is closed).
     */
    fun generateLinesList(lifetime: Lifetime, stream: InputStream, name: String = ""): Pair<IViewableList<String>, CompletableFuture<Unit>> {
      val lines = LinesList()
      val done = CompletableFuture<Unit>()
      lifetime.onTermination { stream.close() }
      Thread({
               try {
                 stream.bufferedReader().forEachLine { lines.append(it) }
                 done.complete(Unit)
               }
               catch (t: Throwable) {
                 done.completeExceptionally(t)
               }
             }, "Lines of $name").apply { isDaemon = true }.start()
      return lines to done
    }

    /**
     * A shell on the executor's host: a POSIX shell on a Linux or macOS host (asks uname).
     */
    suspend fun fromExecutor(executor: HostCommandExecutor): ShellFacade {
      val (kind, arch) = Lifetime.using { lt ->
        val command = executor.executeCommand(lt, "uname", "-s", "-m", logErrorOnNonZeroExitCode = false)
        val streams = command.extractStreams()
        withContext(Dispatchers.IO) { streams.stdin.close() }
        val (stdout, stdoutDone) = generateLinesList(lt, streams.stdout, "uname")
        stdoutDone.await()
        command.awaitOrKill(Duration.ofSeconds(10))
        (stdout.firstOrNull() ?: "").trim().split(Regex("\\s+")).let { it.getOrElse(0) { "" } to it.getOrElse(1) { "" } }
      }
      val os = DeployTargetOS(
        when (kind) {
          "Linux" -> DeployTargetOS.OSKind.Linux
          "Darwin" -> DeployTargetOS.OSKind.MacOs
          else -> throw DeployException("Unsupported host OS: '$kind'")
        },
        when (arch) {
          "x86_64", "amd64" -> DeployTargetOS.OSArch.X86_64
          "aarch64", "arm64" -> DeployTargetOS.OSArch.ARM_64
          else -> DeployTargetOS.OSArch.Unknown
        })
      return object : UnixShellFacade(executor, os, "/bin/sh", ShellType.Sh) {}
    }
  }

  private class LinesList : ViewableList<String>(CopyOnWriteArrayList()) {
    private val handlers = CopyOnWriteArrayList<(IViewableList.Event<String>) -> Unit>()

    fun append(line: String) {
      add(line)
      val event = IViewableList.Event.Add(size - 1, line)
      handlers.forEach { it(event) }
    }

    override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<String>) -> Unit) {
      handlers.add(handler)
      lifetime.onTermination { handlers.remove(handler) }
    }
  }
}
