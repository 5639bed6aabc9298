/*
 * Keeps one connection to a local daemon over HTTP and publishes it as a state flow. A background
 * loop on the IO dispatcher runs numbered rounds through runJobIteration.
 * connectDisconnectIteration connects, marks the state connected, polls the status every pingDelay
 * until a check fails, then marks it disconnected. Each launch attempt is timed and reported by
 * timedAttempt, and both kinds of attempt judge the daemon through statusCheck on apiHttpClient.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.app.daemon.endpoints.runtime.shared.DaemonRequestException
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import com.jetbrains.app.daemon.endpoints.system.shared.model.StatusResponse
import com.jetbrains.app.daemon.shared.DaemonExitCode
import com.jetbrains.app.daemon.shared.StatusCheck
import com.jetbrains.app.daemon.shared.StatusCheckFailureReason
import com.jetbrains.app.daemon.shared.launcher.DaemonLauncherOutput
import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.debug
import com.jetbrains.app.logger.info
import com.jetbrains.daemon.client.DaemonClient
import com.jetbrains.daemon.client.DaemonConnectionState
import com.jetbrains.daemon.client.main.BuildInfo
import com.jetbrains.daemon.client.main.ConnectedDaemonProcess
import com.jetbrains.daemon.client.main.DaemonConnectionResult
import com.jetbrains.daemon.client.main.DaemonEventReporter
import com.jetbrains.daemon.client.main.DaemonExtractor
import com.jetbrains.daemon.client.main.DaemonLaunchResult
import com.jetbrains.daemon.client.main.DaemonProcessInfo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.http.HttpTimeoutException
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isExecutable
import kotlin.jvm.internal.Ref
import kotlin.time.ComparableTimeMark
import kotlin.time.TimeSource
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Address of the daemon's HTTP API on this machine (the daemon listens on loopback), e.g.
 * `http://127.0.0.1:PORT`: the system property `jetbrains.daemon.url`, else the environment variable
 * `JETBRAINS_DAEMON_URL`.
 */
internal fun configuredDaemonUrl(): String? =
  System.getProperty("jetbrains.daemon.url") ?: System.getenv("JETBRAINS_DAEMON_URL")

/** One connect-and-stay-connected round of the client's job, numbered from 1. */
internal class Iteration(val number: Int, val startedAt: ComparableTimeMark) {
  // Each round gets a fresh random id, which is passed with the round number in every report.
  val id: Uuid = Uuid.random()
}

internal class IterationDisconnected(val disconnectedAt: ComparableTimeMark)

/**
 * The client's job: connect (the running daemon first, then the bundled one extracted by
 * [extractor]) with the retry delays of [DaemonClientConfig], stay connected while the daemon
 * answers its status check every [DaemonClientConfig.pingDelay], and start over when it stops.
 */
internal class DaemonClientImpl(
  parentScope: CoroutineScope,
  logger: Logger,
  private val jvmDebug: Boolean,
  eventReporters: List<DaemonEventReporter>,
  private val extractor: DaemonExtractor,
  private val daemonUrl: String? = configuredDaemonUrl(),
) : DaemonClient {
  val daemonLogger: Logger = logger
  val config: DaemonClientConfig = DaemonClientConfig()
  /**
   * With no reporters a do-nothing reporter is used, and with exactly one it is used directly.
   * With more, they are wrapped in a composite.
   */
  val eventReporter: DaemonEventReporter = when (eventReporters.size) {
    0 -> object : DaemonEventReporter {}
    1 -> eventReporters.single()
    else -> CompositeDaemonEventReporter(eventReporters, logger)
  }

  private val _connectionState = MutableStateFlow<DaemonConnectionState>(DaemonConnectionState.Disconnected)
  override val connectionState: StateFlow<DaemonConnectionState> = _connectionState.asStateFlow()
  /**
   * Only close sets this. awaitConnected watches it so that waiters are released even if no
   * connection ever comes.
   */
  private val closed = MutableStateFlow(false)

  /**
   * Uses a 5 s connect timeout. When daemonUrl is set, relative paths such as /system/status
   * resolve against it.
   */
  override val apiHttpClient: HttpClient = HttpClient {
    install(ContentNegotiation) { json(clientJson) }
    install(WebSockets)
    install(HttpTimeout) { connectTimeoutMillis = 5_000 }
    daemonUrl?.let { defaultRequest { url(it) } }
  }

  private val job: Job
  internal val apiHttpClientRecoveryGate: RecoveryGate

  init {
    // The Job() here has no parent, so cancelling parentScope does not stop this loop. Only close,
    // by cancelling job, does.
    val scope = CoroutineScope(parentScope.coroutineContext + Dispatchers.IO + Job())
    apiHttpClientRecoveryGate = RecoveryGate(scope)
    job = scope.launch {
      eventReporter.onDaemonClientStarted(BuildInfo.VERSION)
      // The mark is held in a Ref passed to runJobIteration, so whatever that call stores in it is
      // what the next round receives.
      val iterationStartedAt = Ref.ObjectRef<ComparableTimeMark>()
      iterationStartedAt.element = TimeSource.Monotonic.markNow()
      var loopIteration = 0
      // Rounds are numbered from 1 and run back to back until the scope is cancelled.
      while (isActive) {
        runJobIteration(++loopIteration, iterationStartedAt)
      }
    }
  }

  override suspend fun awaitConnected() {
    // Completes once the state is Connected or close has been called. It returns at once if either
    // already holds, so a caller cannot assume a connection after it returns.
    combine(_connectionState, closed) { state, isClosed -> state is DaemonConnectionState.Connected || isClosed }.first { it }
  }

  override fun close() {
    // closed is set before cancelling, so waiters in awaitConnected are released first. The state
    // is then forced to Disconnected and the HTTP client is closed.
    closed.value = true
    job.cancel()
    _connectionState.value = DaemonConnectionState.Disconnected
    apiHttpClient.close()
  }

  /**
   * Returns only after the daemon stops answering. The connect time is reported from the round's
   * start, and the connected time from connection to disconnection.
   */
  internal suspend fun connectDisconnectIteration(iteration: Iteration): IterationDisconnected {
    val (connected, attempts) = connectWithRetry(iteration)
    eventReporter.reportConnected(iteration.number, iteration.id, connected.finishedAt - iteration.startedAt, attempts, connected.processInfo)
    _connectionState.value = ConnectedDaemonProcess(connected.processInfo)
    apiHttpClientRecoveryGate.completeRecovery()
    while (true) {
      // Waits up to pingDelay, returning early if recovery is requested. The status check runs
      // either way, and any result other than Ok ends the connection.
      val recoveryRequested = withTimeoutOrNull(config.pingDelay) { awaitApiHttpClientRecoveryRequest() } != null
      if (statusCheck() !is StatusCheck.Ok) break
      // A requested recovery is completed only after the daemon has just answered Ok.
      if (recoveryRequested) apiHttpClientRecoveryGate.completeRecovery()
    }
    val disconnectedAt = TimeSource.Monotonic.markNow()
    _connectionState.value = DaemonConnectionState.Disconnected
    daemonLogger.info("Disconnected from daemon ${connected.processInfo.version}")
    eventReporter.reportDisconnected(iteration.number, iteration.id, disconnectedAt - connected.finishedAt, connected.processInfo)
    return IterationDisconnected(disconnectedAt)
  }

  internal suspend fun tryLaunchCurrentlyInstalled(iteration: Iteration, attempt: Int, previousAttemptFinishedAt: ComparableTimeMark): ConnectionResultWithTime =
    timedAttempt(iteration, attempt, previousAttemptFinishedAt, DaemonEventReporter.LaunchSource.CURRENT_INSTALLED) { debugPrefix ->
      tryLaunchCurrentlyInstalled(debugPrefix = debugPrefix)
    }

  internal suspend fun tryUnpackAndLaunchBundled(iteration: Iteration, attempt: Int, previousAttemptFinishedAt: ComparableTimeMark): ConnectionResultWithTime =
    timedAttempt(iteration, attempt, previousAttemptFinishedAt, DaemonEventReporter.LaunchSource.BUNDLED) { debugPrefix ->
      tryUnpackAndLaunchBundled(debugPrefix)
    }

  /**
   * The prefix names the round, attempt and source; for example, round 2, attempt 3 of BUNDLED
   * gives [2.3 BUNDLED]. Three times are reported: the gap since the previous attempt finished,
   * this attempt's duration, and the time since the round began.
   */
  private suspend fun timedAttempt(
    iteration: Iteration,
    attempt: Int,
    previousAttemptFinishedAt: ComparableTimeMark,
    source: DaemonEventReporter.LaunchSource,
    launch: suspend (debugPrefix: String) -> DaemonConnectionResult,
  ): ConnectionResultWithTime {
    val startedAt = TimeSource.Monotonic.markNow()
    val result = launch("[${iteration.number}.$attempt $source]")
    val finishedAt = TimeSource.Monotonic.markNow()
    eventReporter.reportConnectionAttempt(
      iteration.number, iteration.id, attempt, source, 1,
      startedAt - previousAttemptFinishedAt, finishedAt - startedAt, finishedAt - iteration.startedAt, result,
    )
    return ConnectionResultWithTime(result, finishedAt)
  }

  /**
   * The daemon that runs already: its status at [daemonUrl].
   */
  internal suspend fun tryLaunchCurrentlyInstalled(debugPrefix: String, url: String? = daemonUrl): DaemonConnectionResult {
    // With no address, nothing is requested and the attempt fails at once.
    if (url == null) return DaemonConnectionResult.Failure(null, IllegalStateException("No daemon address: set jetbrains.daemon.url"))
    // Describes the status request rather than a launched process, with a success code and no
    // output, since nothing is started here.
    val launchResult = DaemonLaunchResult("GET $url/system/status", DaemonExitCode.SUCCESS, emptyList(), emptyList())
    return try {
      // While the state is not Connected, a refused connection is thrown by statusCheck and caught
      // below as a Failure. Other problems arrive as Failed, and the reason's name becomes the
      // exception message.
      when (val status = statusCheck()) {
        is StatusCheck.Ok -> DaemonConnectionResult.Success(launchResult, DaemonProcessInfo(status.pid, status.processToken, status.version, url))
        is StatusCheck.Failed -> DaemonConnectionResult.Failure(null, DaemonRequestException(null, status.reason.name, null))
      }
    } catch (e: Exception) {
      daemonLogger.debug("$debugPrefix status check failed: $e")
      DaemonConnectionResult.Failure(null, e)
    }
  }

  /**
   * The bundled daemon: extracted into a folder of its own, its `launcher` run there; it prints
   * its [DaemonLauncherOutput] as the last line and exits with 0 once the daemon runs.
   */
  private suspend fun tryUnpackAndLaunchBundled(debugPrefix: String): DaemonConnectionResult {
    return try {
      val target = Files.createTempDirectory("daemon-bundle")
      extractor.extractTo(target)
      val launcher = target.resolve("launcher")
      // A launcher that is missing or not executable fails the attempt through the catch below.
      if (!launcher.isExecutable()) throw FileNotFoundException("$launcher")
      val launchResult = runLauncher(launcher)
      if (launchResult.exitCode != DaemonExitCode.SUCCESS) return DaemonConnectionResult.NonZeroExitCode(null, launchResult)
      // The last stdout line must be the launcher's JSON. Empty output or bad JSON throws and
      // becomes a Failure.
      val output = clientJson.decodeFromString(DaemonLauncherOutput.serializer(), launchResult.stdout.last())
      // On Ok, the pid, token and version come from the launcher output, not from the status
      // response.
      when (val status = statusCheck()) {
        is StatusCheck.Ok -> DaemonConnectionResult.Success(launchResult, DaemonProcessInfo(output.pid, output.processToken, output.version, output.socketPath))
        is StatusCheck.Failed -> DaemonConnectionResult.Unresponsive(launchResult, output, status)
      }
    } catch (e: Exception) {
      daemonLogger.debug("$debugPrefix bundled launch failed: $e")
      DaemonConnectionResult.Failure(null, e)
    }
  }

  private suspend fun runLauncher(launcher: Path): DaemonLaunchResult = runInterruptible {
    val command = listOfNotNull(launcher.toString(), if (jvmDebug) "--jvm-debug" else null)
    val process = ProcessBuilder(command).start()
    // stdout is read to its end before stderr, and the exit code is taken after both.
    // runInterruptible lets cancellation interrupt these blocking reads.
    val stdout = process.inputStream.bufferedReader().readLines()
    val stderr = process.errorStream.bufferedReader().readLines()
    DaemonLaunchResult(command.joinToString(" "), DaemonExitCode(process.waitFor()), stdout, stderr)
  }

  /** GET /system/status of the daemon; a failure to connect is thrown. */
  private suspend fun statusCheck(): StatusCheck {
    val response = try {
      apiHttpClient.get("/system/status")
    } catch (e: HttpTimeoutException) {
      return StatusCheck.Failed(StatusCheckFailureReason.REQUEST_TIMEOUT)
    } catch (e: ConnectException) {
      if (_connectionState.value is DaemonConnectionState.Connected) return StatusCheck.Failed(StatusCheckFailureReason.SOCKET_ERROR)
      throw e
    } catch (e: java.io.IOException) {
      return StatusCheck.Failed(StatusCheckFailureReason.CLOSED_PREMATURELY)
    }
    if (!response.status.isSuccess()) return StatusCheck.Failed(StatusCheckFailureReason.HTTP_ERROR)
    val status = try {
      clientJson.decodeFromString(StatusResponse.serializer(), response.bodyAsText())
    } catch (e: Exception) {
      return StatusCheck.Failed(StatusCheckFailureReason.MALFORMED_BODY)
    }
    return StatusCheck.Ok(status.pid, status.processToken, status.version)
  }
}
