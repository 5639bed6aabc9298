/*
 * Runs the generated tasks and debug API clients against a local agent-spawner service, with the
 * gateway prefix added to every path. The first test creates a task, reads it back singly and in
 * the list, then downloads the session log archive for its id and checks the request log inside.
 * The second test sends no credentials and expects the service to refuse the request with 401.
 */
package com.jetbrains.jcp.agent.spawner

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import com.jetbrains.jcp.agent.spawner.debug.mpp.DebugApi
import com.jetbrains.jcp.agent.spawner.tasks.mpp.TasksApi
import com.jetbrains.jcp.agent.spawner.tasks.mpp.model.CreateTaskRequestClientInfo
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.io.asInputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AgentSpawnerClientTest {
  /**
   * Keyed by the security scheme name; the authentication appends a bearer header, and the token
   * value becomes the task owner.
   */
  private val bearer = mapOf("bearerJwt" to Authentication { it.headers.append("Authorization", "Bearer alice") })

  /** Create a task, get it and list it, then read the logs archive of its id, against the local service under its gateway prefix. */
  @Test
  fun createGetListTaskAndReadLogs(): Unit = runBlocking {
    // use closes the service, and each client, when its block ends.
    LocalAgentSpawner().use { service ->
      TasksApi(service.url, appendGatewayPrefix = true) { credentials = bearer }.use { tasks ->
        val created = tasks.createTask {
          repositoryUrl = "https://git.example/acme/rocket.git"
          ref = "main"
          clientInfo = CreateTaskRequestClientInfo(clientName = "tests", clientVersion = "1")
        }
        assertTrue(created.success)
        val task = created.body()
        // Name, owner, organization and ref are derived from the repository URL, the bearer token
        // and the requested ref.
        assertEquals("rocket", task.name)
        assertEquals("alice", task.owner)
        assertEquals("acme", task.repositoryState.organization)
        assertEquals("main", task.repositoryState.ref)

        // Fetching the task by id must give back exactly what the create call returned.
        assertEquals(task, tasks.getTask(task.id).body())
        assertEquals(listOf(task.id), tasks.getTasks().body().items.map { it.id })

        DebugApi(service.url, appendGatewayPrefix = true) { credentials = bearer }.use { debug ->
          val archive = debug.downloadSessionLogsArchive(task.id).body()
          ZipInputStream(archive.asInputStream()).use { zip ->
            assertEquals("requests.log", zip.nextEntry!!.name)
            // The log lists only the requests on this task's id, in order: the get and the archive
            // download itself; the create and list calls are absent, and the blank lines,
            // including the trailing one, are dropped.
            assertEquals(listOf("GET /agent-spawner/tasks/${task.id}", "POST /agent-spawner/debug/${task.id}/logs/archive"),
                         zip.readBytes().decodeToString().lines().filter { it.isNotEmpty() })
          }
        }
      }
    }
  }

  /** Without the credentials of the scheme an operation requires, the service refuses it and the caller sees the status. */
  @Test
  fun missingCredentialsAreRefused(): Unit = runBlocking {
    LocalAgentSpawner().use { service ->
      TasksApi(service.url, appendGatewayPrefix = true) {}.use { tasks ->
        val response = tasks.getTasks()
        assertFalse(response.success)
        // The refusal comes back as an unsuccessful response with status 401 rather than as an
        // exception.
        assertEquals(401, response.status)
      }
    }
  }
}
