/*
 * Runs the daemon client against a LocalDaemon on loopback and checks three endpoint groups:
 * workspaces (IDE upsert, favourite, listing and the open socket), system status, and the
 * frontend-download socket. Each test starts its own LocalDaemon and puts its URL in the
 * jetbrains.daemon.url system property. It then builds a client within a time limit, and nested
 * use blocks close the client before the daemon. The property is cleared after every test, so no
 * test sees an earlier test's daemon address.
 */
package com.jetbrains.daemon.client

import com.jetbrains.app.daemon.endpoints.intellij.client.daemonIntellijApi
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesBatchUpsertRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.UpsertedIntellijWorkspace
import com.jetbrains.app.daemon.endpoints.remDev.client.ws.daemonRemDevWsApi
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.FrontendDownloadErrorType
import com.jetbrains.app.daemon.endpoints.remDev.shared.ws.InternalFrontendDownloadEvent
import com.jetbrains.app.daemon.endpoints.system.client.daemonSystemApi
import com.jetbrains.app.daemon.endpoints.workspaces.client.daemonWorkspacesApi
import com.jetbrains.app.daemon.endpoints.workspaces.client.ws.daemonWorkspacesWsApi
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.SetWorkspaceFavoriteRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenError
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import com.jetbrains.daemon.client.main.DaemonExtractor
import com.jetbrains.daemon.client.main.daemonClient
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DaemonEndpointsTest {
  /**
   * An extractor whose extractTo returns at once and writes nothing to the target; every client
   * build here is given it.
   */
  private val noBundle = object : DaemonExtractor {
    override suspend fun extractTo(target: Path) {}
  }

  @AfterEach
  fun clearSettings() {
    System.clearProperty("jetbrains.daemon.url")
  }

  /** A workspace the IDE upserts is listed by the workspaces endpoints, marked favourite, and opened over its socket. */
  @Test
  fun workspaceIsListedMarkedFavouriteAndOpened(): Unit = runBlocking(Dispatchers.IO) {
    LocalDaemon("1.0").use { daemon ->
      System.setProperty("jetbrains.daemon.url", daemon.url)
      // withTimeout throws TimeoutCancellationException if building the client takes over 20
      // seconds, so the test fails instead of hanging.
      withTimeout(20.seconds) { daemonClient(extractor = noBundle) }.use { client ->
        val id = client.daemonIntellijApi().batchUpsertWorkspaces(IntellijWorkspacesBatchUpsertRequest(listOf(
          UpsertedIntellijWorkspace(path = "/home/me/project", title = "project")))).ids.single()

        // id is the one id returned for the one upserted path; the local daemon numbers a new
        // location ws-1 when no workspace is stored yet.
        val api = client.daemonWorkspacesApi()
        api.setWorkspaceFavorite(id, SetWorkspaceFavoriteRequest { favorite = true })
        // single() also checks that the upsert left exactly one stored workspace; favorite reads
        // true only because the call above replaced it in the daemon's map.
        val workspace = api.listWorkspaces().single()
        assertEquals(id, workspace.id)
        assertEquals("/home/me/project", workspace.location)
        assertEquals(true, workspace.favorite)

        val messages = mutableListOf<OpenWorkspaceMessage>()
        val ws = client.daemonWorkspacesWsApi()
        // Each open call adds the one message its socket delivers. A known id with method idea
        // gets that method id back; the same id with no method gets default-method-not-found. An
        // unknown id gets workspace-not-found, which the daemon checks before the method.
        ws.open(id, "idea") { input -> messages.add(input.receive()) }
        ws.open(id) { input -> messages.add(input.receive()) }
        ws.open("missing", "idea") { input -> messages.add(input.receive()) }
        assertEquals(listOf(
          OpenWorkspaceMessage(methodId = "idea"),
          OpenWorkspaceMessage(error = OpenError.DefaultMethodNotFoundError),
          OpenWorkspaceMessage(error = OpenError.WorkspaceNotFoundError),
        ), messages)
      }
    }
  }

  /** The system endpoints report the running daemon's version and process. */
  @Test
  fun systemStatus(): Unit = runBlocking(Dispatchers.IO) {
    LocalDaemon("3.1").use { daemon ->
      System.setProperty("jetbrains.daemon.url", daemon.url)
      withTimeout(20.seconds) { daemonClient(extractor = noBundle) }.use { client ->
        val status = client.daemonSystemApi().status()
        assertEquals("3.1", status.version)
        // The local daemon runs in the test's own JVM and reports ProcessHandle.current().pid(),
        // so both sides give the same pid.
        assertEquals(ProcessHandle.current().pid(), status.pid)
      }
    }
  }

  /** The daemon's frontend-download socket reports a build it holds no artifact for as a typed error event. */
  @Test
  fun frontendDownloadErrorEvent(): Unit = runBlocking(Dispatchers.IO) {
    LocalDaemon("1.0").use { daemon ->
      System.setProperty("jetbrains.daemon.url", daemon.url)
      withTimeout(20.seconds) { daemonClient(extractor = noBundle) }.use { client ->
        var event: InternalFrontendDownloadEvent? = null
        // event stays null if nothing is received; the daemon takes 243.1 from the socket path as
        // the build number and, holding no artifacts, always answers artifact-not-found.
        client.daemonRemDevWsApi().internalFrontendDownload("243.1") { input -> event = input.receive() }
        assertEquals(InternalFrontendDownloadEvent("243.1", error = FrontendDownloadErrorType.ArtifactNotFoundError), event)
      }
    }
  }
}
