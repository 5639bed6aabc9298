/*
 * Tests the daemon client against a LocalDaemon whose url is put in the jetbrains.daemon.url
 * system property, plus one plain check of the retry-delay schedule. One test connects, echoes
 * over the socket, registers an IDE and waits for Disconnected. Another finds only a closed port
 * and records the reported attempts. A third waits for the health report to be posted to the
 * daemon. Each test hands in the empty extractor, and the property is shared, so it is cleared
 * after each test.
 */
package com.jetbrains.daemon.client

import com.jetbrains.app.daemon.endpoints.intellij.client.daemonIntellijApi
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijAppMode
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijIdeDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRemDevJoinLinkRequest
import com.jetbrains.app.daemon.endpoints.system.client.ws.daemonSystemWsApi
import com.jetbrains.app.daemon.endpoints.system.shared.ws.EchoMessage
import com.jetbrains.daemon.client.health.DAEMON_HEALTH_MACHINE_ID_FILE_NAME
import com.jetbrains.daemon.client.health.daemonHealthReporter
import com.jetbrains.daemon.client.main.DaemonConnectionResult
import com.jetbrains.daemon.client.main.DaemonEventReporter
import com.jetbrains.daemon.client.main.DaemonExtractor
import com.jetbrains.daemon.client.main.daemonClient
import com.jetbrains.daemon.client.main.impl.DaemonClientConfig
import io.ktor.client.HttpClient
import java.net.ConnectException
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DaemonClientTest {
  /** No bundled daemon ships with the tests: the extractor puts nothing in place. */
  private val noBundle = object : DaemonExtractor {
    override suspend fun extractTo(target: Path) {}
  }

  @AfterEach
  fun clearSettings() {
    // Removing the url keeps one test's daemon address from reaching the next test's client.
    System.clearProperty("jetbrains.daemon.url")
  }

  /** Connect to the local daemon, echo over its socket, register an IDE and list it, then see the state drop when it stops. */
  @Test
  fun connectEchoRegisterAndDisconnect(): Unit = runBlocking(Dispatchers.IO) {
    val daemon = LocalDaemon("1.2.3")
    System.setProperty("jetbrains.daemon.url", daemon.url)
    // The 20-second timeout bounds the connection. Once daemonClient returns, the state must
    // already be Connected, or the cast below fails with the daemon's version unread.
    val client = withTimeout(20.seconds) { daemonClient(extractor = noBundle) }
    // use closes the client when the block ends, also when an assertion fails.
    client.use {
      assertEquals("1.2.3", (client.connectionState.value as DaemonConnectionState.Connected).version)

      // The assertion after the call relies on echo having run the handler to its end by the time
      // it returns.
      var echoed: EchoMessage? = null
      client.daemonSystemWsApi().echo { input, output ->
        output.send(EchoMessage("hello daemon"))
        echoed = input.receive()
      }
      assertEquals(EchoMessage("hello daemon"), echoed)

      val api = client.daemonIntellijApi()
      // The IDE is registered under pid 4242, and the join link is then set for that same pid.
      // single fails if runningIdes lists none or more than one.
      api.intellijDiscover(IntellijIdeDiscoveryRequest {
        pid = 4242
        installDirectory = "/opt/ide"
        appMode = IntellijAppMode.remoteDevHost
      })
      api.updateJoinLink(IntellijRemDevJoinLinkRequest(4242, "tcp://127.0.0.1:5990#jt=abc"))
      val ide = api.runningIdes().single()
      assertEquals(4242, ide.pid)
      assertEquals("/opt/ide", ide.installDirectory)
      assertEquals(IntellijAppMode.remoteDevHost, ide.appMode)
      assertEquals("tcp://127.0.0.1:5990#jt=abc", ide.remoteDevJoinLink)

      // The daemon closes under the client. first suspends until Disconnected is seen, and the
      // timeout fails the test after 20 seconds.
      daemon.close()
      withTimeout(20.seconds) { client.connectionState.first { it == DaemonConnectionState.Disconnected } }
    }
  }

  /** With nothing listening, each attempt is reported as a failure: connection refused for the running daemon, no launcher for the bundled one. */
  @Test
  fun connectionRefusedIsReportedByTheRetryPath(): Unit = runBlocking(Dispatchers.IO) {
    // Port 0 asks for a free port, and use closes it at once, so nothing listens there and
    // connections are refused.
    val port = ServerSocket(0).use { it.localPort }
    System.setProperty("jetbrains.daemon.url", "http://127.0.0.1:$port")
    val attempts = mutableListOf<Pair<DaemonEventReporter.LaunchSource, DaemonConnectionResult>>()
    val reporter = object : DaemonEventReporter {
      override fun reportConnectionAttempt(
        iteration: Int, iterationId: Uuid, attempt: Int, source: DaemonEventReporter.LaunchSource, subAttempt: Int,
        beforeAttemptDuration: Duration, attemptDuration: Duration, elapsedSinceIterationStart: Duration, result: DaemonConnectionResult,
      ) {
        // Adds and reads both lock the list, because reports can come from threads other than the
        // test's.
        synchronized(attempts) { attempts.add(source to result) }
      }
    }
    // With nothing listening, daemonClient keeps retrying. The timeout cancels it after 1500 ms
    // and yields null, the expected outcome.
    val client = withTimeoutOrNull(1500.milliseconds) { daemonClient(eventReporters = listOf(reporter), extractor = noBundle) }
    assertEquals(null, client)
    // The first attempt targets the installed daemon and fails with a ConnectException. The second
    // is the bundled one. With fewer than two reports, attempts[1] throws.
    val (source, result) = synchronized(attempts) { attempts.first() }
    assertEquals(DaemonEventReporter.LaunchSource.CURRENT_INSTALLED, source)
    // The cast fails the test if the result is not a Failure.
    assertInstanceOf(ConnectException::class.java, (result as DaemonConnectionResult.Failure).throwable)
    assertEquals(DaemonEventReporter.LaunchSource.BUNDLED, synchronized(attempts) { attempts[1].first })
  }

  /** The health report of a connection goes to the update host (the local daemon here), with the persisted machine id. */
  @Test
  fun healthReportIsPosted(@TempDir dataDir: Path): Unit = runBlocking(Dispatchers.IO) {
    LocalDaemon("2.0").use { daemon ->
      System.setProperty("jetbrains.daemon.url", daemon.url)
      // The update host is the local daemon too, so the health POST lands in its posted list.
      System.setProperty("jetbrains.daemon.update.host", daemon.url)
      // The reporter keeps its machine id in dataDir and builds its HTTP client through the given
      // factory.
      val reporter = daemonHealthReporter(clientAppName = "tests", clientAppVersion = "1", httpClient = { HttpClient() }, dataDirectory = dataDir)
      daemonClient(eventReporters = listOf(reporter), extractor = noBundle).use {
        // reportPeriodically runs as a child of runBlocking, so it is cancelled below; otherwise
        // runBlocking waits for it.
        val job = launch { reporter.reportPeriodically() }
        val body = withTimeout(20.seconds) {
          // Polls every 50 ms until a POST to the health path appears. Each posted entry pairs a
          // path with its body, and the timeout fails the test after 20 seconds.
          while (daemon.posted.none { it.first == "/userland/api/v1/daemon_health" }) kotlinx.coroutines.delay(50)
          daemon.posted.first { it.first == "/userland/api/v1/daemon_health" }.second
        }
        job.cancel()
        val report = Json.parseToJsonElement(body).jsonObject
        assertEquals("daemon-client-health.v1", report.getValue("schema").jsonPrimitive.content)
        // The machine_id must equal the text of the file in dataDir, so the id sent is the one
        // persisted there.
        assertEquals(dataDir.resolve(DAEMON_HEALTH_MACHINE_ID_FILE_NAME).readText(), report.getValue("machine_id").jsonPrimitive.content)
        // content reads the primitive as text, so the check compares the string "true".
        assertEquals("true", report.getValue("connected").jsonPrimitive.content)
        assertEquals("2.0", report.getValue("current_daemon_version").jsonPrimitive.content)
        val types = report.getValue("events").jsonArray.map { it.jsonObject.getValue("type").jsonPrimitive.content }
        // The list must hold exactly one attempt followed by connected; a retry before connecting
        // would add another attempt.
        assertEquals(listOf("attempt", "connected"), types)
      }
    }
  }

  /** Retry delays: 1 s for ten attempts, then a linear rise to one minute at attempt 50; attempts count from 1. */
  @Test
  fun launchRetryDelays() {
    val config = DaemonClientConfig()
    assertEquals(1.seconds, config.launchRetryDelay(10))
    // From 1 s at attempt 10 to 60 s at attempt 50 the delay rises by 59/40 s per attempt, so
    // attempt 30 gives 1 + 20 × 1.475 = 30.5 s.
    assertEquals(30.5.seconds, config.launchRetryDelay(30))
    assertEquals(60.seconds, config.launchRetryDelay(50))
    // Attempts count from 1, so 0 throws an IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { config.launchRetryDelay(0) }
  }
}
