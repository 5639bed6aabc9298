/*
 * Builds and runs POSIX shell commands on a remote host. Each argument is escaped according to its
 * ShellArgument kind, and the results are joined into one string that constructFullCommandLine
 * hands to the shell as a login command. Remote paths are segment lists with '/' as the separator.
 * Most operations run one standard utility through the inherited execute helpers and then either
 * assert success or test the exit code. archiveAndDownloadDir instead streams tar output straight
 * into a caller's stream and watches for stalls.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.startIOBackgroundAsync
import com.intellij.openapi.util.Key
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellArgument.PlainText
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.ssh.deploy.ShellArgument.ShellPipeline
import com.jetbrains.gateway.ssh.deploy.ShellArgument.Substituted
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import com.jetbrains.gateway.ssh.deploy.awaitOrKill
import com.jetbrains.gateway.ssh.deploy.executeCommand
import com.jetbrains.gateway.ssh.util.makeRemotePath
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList
import java.io.OutputStream
import java.time.Duration
import kotlinx.coroutines.delay

/**
 * Unix-like shell (takes a lot of defaults from posix, but can be extended w/ OS-specific implementations).
 */
abstract class UnixShellFacade(
  executor: HostCommandExecutor,
  os: DeployTargetOS,
  executable: String,
  type: ShellFacade.ShellType,
) : ShellFacade(
  executor = executor,
  fileAccessor = executor.getFileAccessor(os) ?: CommandLineHostFileAccessor(executor),
  os = os,
  executable = UnixRemotePath(listOf(ShellArgument.PlainText(executable))),
  shellType = type,
) {

  override fun makeRemotePath(vararg segments: ShellArgument): RemotePath {
    return UnixRemotePath(segments.asList())
  }

  override fun sftpPathToRemotePath(sftpPath: String): RemotePath {
    return makeRemotePath(ShellArgument.PlainText(sftpPath))
  }

  companion object {
    /**
     * For PlainText, every character other than a word character, '-', '.' or '/' gets a backslash
     * in front, so "a b$c" becomes "a\ b\$c".
     */
    private val fullEscapeDenylistRegex: Regex = Regex("[^\\w-./]")
    /**
     * Substituted also lets '$', '{' and '}' through unescaped, so the remote shell expands
     * variables: "$HOME/x y" becomes "$HOME/x\ y".
     */
    private val substitutedEscapeDenylistRegex = Regex("[^\\w-./\${}]")

    /**
     * A RemotePath is flattened and then escaped recursively. A ShellPipeline is inserted raw only
     * when allowPipelining is true; otherwise require throws IllegalArgumentException, and any
     * unknown kind throws IllegalStateException.
     */
    internal fun escapeArgument(argument: ShellArgument, allowPipelining: Boolean): String {
      return when (argument) {
        is PlainText -> argument.rawValue.replace(fullEscapeDenylistRegex) { m -> "\\" + m.value }
        is Substituted -> argument.rawValue.replace(substitutedEscapeDenylistRegex) { m -> "\\" + m.value }
        is ShellPipeline -> {
          require(allowPipelining) { "Can't use pipelining arguments here" }
          argument.rawValue
        }
        is RemotePath -> escapeArgument(argument.flatten(), allowPipelining)
        else -> error("Shell argument type: ${argument::class.java.simpleName} is not supported. toString(): $argument")
      }
    }

    /**
     * Escaped arguments are joined with single spaces, so spaces inside an argument survive only
     * through their backslash escapes.
     */
    internal fun stringifyCommandLineImpl(command: Array<out ShellArgument>, allowPipelining: Boolean): String {
      return command.joinToString(" ") { escapeArgument(it, allowPipelining) }
    }
  }

  private class UnixRemotePath(segments: List<ShellArgument>) :
    RemotePath(
      segments,
      pathSeparator = '/'
    ) {

    /**
     * Computed once at construction: a path whose raw value begins with '/' is treated as rooted.
     */
    private val rooted = rawValue.startsWith(pathSeparator)

    override fun isRooted(): Boolean = rooted

    override fun makeNew(vararg segments: ShellArgument): RemotePath =
      UnixRemotePath(segments.asList())

    /**
     * Returns a new path built from both segment lists and leaves this path unchanged.
     */
    override fun join(other: List<ShellArgument>): RemotePath {
      return UnixRemotePath(this.segments + other)
    }
  }


  /**
   * For example, an IDE at /opt/ide resolves to /opt/ide/bin/remote-dev-server.sh.
   */
  protected fun getLauncherPath(pathToIde: ShellArgument.RemotePath): ShellArgument.RemotePath {
    return pathToIde.join(listOf(
      PlainText("bin"),
      PlainText("remote-dev-server.sh"),
    ))
  }

  override fun getHostStartCommandLine(
    pathToIde: RemotePath,
    pathToProject: RemotePath,
    stdoutLog: RemotePath,
    stderrLog: RemotePath
  ): List<ShellArgument> {
    // The redirections are ShellPipeline items, so they stay unescaped. This works only when the
    // list is stringified with allowPipelining true, as constructFullCommandLine does. Both log
    // files are appended to, not truncated.
    return listOf(
      PlainText("nohup"),
      getLauncherPath(pathToIde),
      PlainText("run"),
      pathToProject,
      ShellPipeline(">>"),
      stdoutLog,
      ShellPipeline("2>>"),
      stderrLog)
  }

  private val homeDirKey = Key.create<RemotePath>("home")

  override suspend fun homeDir(): RemotePath {
    return cachedCommandGetter(homeDirKey) {
      // $HOME is Substituted, so the remote shell expands it before echo prints it.
      makeRemotePath(executeAssertSuccessAndGetTrimmedStdout(PlainText("echo"), Substituted("\$HOME")))
    }
  }

  override fun constructFullCommandLine(args: List<ShellArgument>): List<ShellArgument> {
    // The whole escaped command becomes one argument to "-lc". The marker echo comes first and
    // uses &&, so the real command runs only if that echo succeeds, and the marker line comes
    // before its output.
    return listOf(
      executable,
      PlainText("-lc"),
      PlainText("echo REMOTE_EXEC_OUTPUT_MARKER_ && ${stringifyCommandLine(args, true)}")
    )
  }

  suspend fun chmod755(path: RemotePath) {
    executeAssertSuccess(PlainText("chmod"), PlainText("755"), path)
  }

  override fun stringifyCommandLine(args: List<ShellArgument>, allowPipelining: Boolean): String {
    return stringifyCommandLineImpl(command = args.toTypedArray(), allowPipelining = allowPipelining)
  }

  override suspend fun hasExecutableInPath(executableName: String): Boolean {
    // Uses the shell's "command -v", which exits with zero only when the name resolves.
    return isReturnCodeZero("command", "-v", executableName)
  }

  suspend fun isExecutable(path: RemotePath): Boolean {
    return executeAndReturnExitCode(PlainText("test"), PlainText("-x"), path) == 0
  }

  override suspend fun archiveAndDownloadDir(
    progress: ProgressIndicator,
    logsDir: RemotePath,
    output: OutputStream
  ): CompressionType {
    // This lifetime owns the tar process, the stderr subscription and the copy job, and the
    // finally block ends all of them.
    val def = LifetimeDefinition()
    try {
      val lt = def.lifetime
      // "-czf -" writes the gzip archive to stdout. "-C dir ." stores entries relative to logsDir.
      // A non-zero exit is not logged as an error here.
      val command = executor.executeCommand(
        lt, "tar", "-czf", "-", "-C", logsDir.rawValue, ".",
        logErrorOnNonZeroExitCode = false
      )
      val streams = command.extractStreams()
      val (stderr, firstLineTriggers) = ShellFacade.generateLinesList(lt, streams.stderr)
      // The parsed stderr list is attached to the command's user data under parsedStderrStreamKey.
      command.userData.putUserData(parsedStderrStreamKey, stderr to firstLineTriggers)

      stderr.advise(lt) { event ->
        if (event is IViewableList.Event.Add) {
          Logger.getInstance(UnixShellFacade::class.java).info("Log download tar stderr for path $logsDir: ${event.newValue}")
        }
      }

      // Refreshed by the copy callback each time data arrives, and read by the stall loop below.
      var lastReceivedData = System.nanoTime()

      val copyJob = lt.startIOBackgroundAsync {
        copyStreamAsync(streams.stdout, output) {
          lastReceivedData = System.nanoTime()
        }
      }

      // keep waiting while the copy runs and data arrived within the last 5 seconds
      while (copyJob.isActive && System.nanoTime() - lastReceivedData < 5_000_000_000L) {
        // The loop polls every 500 ms, so a stall is noticed roughly 5 to 5.5 seconds after the
        // last data.
        delay(500)
      }

      if (copyJob.isActive) {
        // no data for a while: give tar a few seconds to finish, otherwise kill it
        command.awaitOrKill(Duration.ofSeconds(5))
      }
    }
    finally {
      // Ending the lifetime cancels the copy and the stderr listener. TarGz is returned even when
      // the copy was cut short.
      def.terminate()
    }
    return ShellFacade.CompressionType.TarGz
  }

  override suspend fun readFile(path: RemotePath): List<String> {
    // Fails unless cat exits successfully and returns stdout split into lines.
    return executeAssertSuccessAndGetStdoutLines(PlainText("cat"), path)
  }

  override suspend fun echo(text: ShellArgument): CommandExecutionResultWithParsedStreams {
    return executeAssertSuccess(PlainText("echo"), text)
  }

  override suspend fun mkdirs(path: RemotePath) {
    executeAssertSuccess(PlainText("mkdir"), PlainText("-p"), path)
  }

  override suspend fun fileExists(path: RemotePath): Boolean {
    // "test -f" is true only for regular files, so a directory yields false.
    return executeAndReturnExitCode(PlainText("test"), PlainText("-f"), path) == 0
  }

  override suspend fun parentDirectory(path: RemotePath): ShellArgument.RemotePath {
    // The trimmed dirname output is wrapped back into a RemotePath without further checks.
    val raw = executeAssertSuccessAndGetTrimmedStdout(PlainText("dirname"), path)
    return makeRemotePath(raw)
  }

  override suspend fun canDownload(): Boolean {
    // wget is queried only when curl is not found.
    return hasExecutableInPath("curl") || hasExecutableInPath("wget")
  }

  override suspend fun directoryListing(path: RemotePath): CommandExecutionResultWithParsedStreams {
    val def = LifetimeDefinition()
    try {
      val lt = def.lifetime
      // The listing result is returned before the finally block terminates the lifetime.
      return executeLoginShell(lt, listOf(PlainText("ls"), PlainText("-la"), path))
    }
    finally {
      def.terminate()
    }
  }

  override suspend fun move(src: RemotePath, dest: RemotePath) {
    // "-v" makes mv report each move on stdout.
    executeAssertSuccess(PlainText("mv"), PlainText("-v"), src, dest)
  }

  override suspend fun symlink(origin: RemotePath, linkFile: RemotePath) {
    // Creates linkFile pointing at origin. The command fails if linkFile already exists.
    executeAssertSuccess(PlainText("ln"), PlainText("-s"), origin, linkFile)
  }
}
