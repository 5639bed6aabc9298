/*
 * Tracks which notebook files may have a live session on a Jupyter server, keyed by server URI.
 * Three listeners feed connection parameters into createOrTick: runtime session events, managed
 * server starts and stops, and remote server settings changes. createOrTick keeps one
 * SessionPoller per URI in observedServers and starts or ticks it, while removeIfPresent stops a
 * poller and drops it. Session creation also records the local directory serving as that server's
 * root in roots and in its reverse map rootsBackref, so isRunning can turn a file into a
 * server-relative path. Pollers run under the shared job on the IO dispatcher, and doReset stops
 * them, clears both maps and cancels that job.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterRemoteServersSettingsListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution

@Service
internal class JupyterRunningNotebookTracker : Disposable {

  /**
   * The session poller of each session management domain (i.e., "server")
   */
  private val observedServers = ConcurrentHashMap<URI, SessionPoller>()

  /**
   * - The "root" of each server, i.e. the directory that's the root of relative file IDs on that server
   */
  private val roots = ConcurrentHashMap<URI, VirtualFile>()
  /**
   * The reverse of roots, mapping a root directory to its server URI, which isRunning looks up
   * while climbing a file's parents; both maps are written together in sessionCreated and cleared
   * together in doReset.
   */
  private val rootsBackref = ConcurrentHashMap<VirtualFile, URI>()

  /**
   * Volatile so that a Job swapped in by doReset is seen by threads that later build
   * coroutineContext.
   */
  @Volatile private var job = Job()

  /**
   * Recomputed on every access, so a poller created after a test reset runs under the new job
   * rather than the cancelled one.
   */
  private val coroutineContext: CoroutineContext
    get() = job + Dispatchers.IO + CoroutineName(this::class.java.simpleName)

  /**
   * Each poller receives a lambda that reads this field, not a copied value, so a change is
   * visible whenever a poller invokes it.
   */
  @Volatile var backgroundSessionUpdateIntervalMillis: Long = DEFAULT_BACKGROUND_SESSION_UPDATE_INTERVAL_MILLIS

  fun getRoot(uri: URI) = roots[uri]

  fun isRunning(file: VirtualFile): Boolean {
    // Roots are registered from getOriginFile in sessionCreated, so callers must pass the origin
    // file and not a BackedVirtualFile view.
    assert(file !is BackedVirtualFile)

    var runningUri: URI? = null
    var runningPath: String? = null
    var currentPath = file.name
    // Climbs the parents, prefixing each non-root directory name; e.g. with root /w and file
    // /w/a/b.ipynb, the path grows from b.ipynb to a/b.ipynb, then /w matches and yields
    // a/b.ipynb. If no ancestor is a registered root, the result is false.
    for (vFileCandidate in generateSequence(file.parent) { it.parent }) {
      runningUri = rootsBackref[vFileCandidate]
      if (runningUri != null) {
        runningPath = currentPath
        break
      }
      currentPath = "${vFileCandidate.name}/$currentPath"
    }
    return if (runningUri == null) false else isRunning(runningUri, runningPath!!)
  }

  /**
   * Whether there may be a session associated with [uri] and [path], where [path] is relative to the
   * [uri]'s root, as registered by [getRoot].
   */
  fun isRunning(uri: URI, path: String) =
    observedServers[uri]?.sessions?.contains(path) ?: false

  override fun dispose() = doReset(true)

  @TestOnly
  fun reset() = doReset(false)

  @TestOnly
  fun disable(testDisposable: Disposable) {
    Disposer.register(testDisposable) {
      reset()
    }
    // Cancelling the job keeps pollers from running during the test, and the registered reset
    // installs a fresh job once the test disposable is disposed.
    job.cancel("Disabled in test")
  }

  fun refresh() {
    for (s in observedServers.values)
      s.startOrTick()
  }

  private fun doReset(terminal: Boolean) {
    for (uri in observedServers.keys.toList())  // copy for concurrency
      removeIfPresent(uri)
    roots.clear()
    rootsBackref.clear()
    // The old job is kept so its coroutines are cancelled after the swap; on dispose no
    // replacement is made and the field stays cancelled.
    val oldJob = job
    if (!terminal)
      job = Job()
    oldJob.cancel()
  }

  private fun createOrTick(connectionParameters: JupyterConnectionParameters) {
    // A new poller is built on every call, but if the URI already has one, putIfAbsent keeps the
    // existing poller and the new one is never started.
    val poller = SessionPoller(
      coroutineContext,
      connectionParameters,
    ) {
      backgroundSessionUpdateIntervalMillis
    }
    (observedServers.putIfAbsent(connectionParameters.uri, poller) ?: poller)  // may not be the `poller` we registered!
      .startOrTick()
  }

  /** Doesn't throw if there is no such uri. */
  private fun removeIfPresent(uri: URI) {
    observedServers.remove(uri)?.stop()
  }

  interface Listener {

    fun sessionStarted(connParameters: JupyterConnectionParameters, path: String)

    fun sessionStopped(connParameters: JupyterConnectionParameters, path: String)

    companion object {
      @JvmField
      val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
  }

  /**
   * Listen to JupyterRuntimeService.Listener updates.
   *
   * - register parameters as available
   * - query the sessions to see what's running
   */
  private class RuntimeServiceListener(project: Project) : JupyterRuntimeService.Listener {
    override fun sessionCreated(session: JupyterNotebookSession) {
      with(instance) {
        val connectionParameters = session.jupyterServer.connectionParameters
        val uri = connectionParameters.uri
        assert(!session.pathFromRoot.contains('\\')) { session.pathFromRoot }
        // Walking up from the file, dropping the file itself plus one level per slash lands on the
        // root; e.g. pathFromRoot dir/nb.ipynb drops nb.ipynb and dir, leaving their parent. If
        // the file is null or the chain is too short, no root is recorded, but the poller is still
        // created.
        generateSequence(session.virtualFile?.getOriginFile()) { it.parent }
          .drop(1 + session.pathFromRoot.count { it == '/' })  // +1 from the file's own name
          .firstOrNull()
          ?.let { rootVVFile ->
            roots.put(uri, rootVVFile)
            rootsBackref.put(rootVVFile, uri)
          }
        createOrTick(connectionParameters)
      }
    }

    override fun sessionDeleted(session: JupyterNotebookSession) {
      val sp = with(instance) {
        observedServers[session.jupyterServer.connectionParameters.uri]
      }
      // A deletion only ticks a poller that already exists for the URI and never creates one.
      sp?.startOrTick()
    }
  }

  /**
   * Listen to changes in managed/known servers.
   *
   * - connection parameters given managed servers
   * - disconnect from managed server connection parameters
   */
  private class ManagedServerListener : JupyterServerExecution.Listener {
    override fun managedServerStarted(jupyterServerExecution: JupyterServerExecution, connectionParameters: JupyterConnectionParameters) {
      // Remembered so that managedServerStopped, which receives only the execution, can find the
      // URI to remove.
      executionToConnectionParameters[jupyterServerExecution] = connectionParameters
      instance.createOrTick(connectionParameters)
    }

    override fun managedServerStopped(jupyterServerExecution: JupyterServerExecution) {

      executionToConnectionParameters[jupyterServerExecution]?.uri?.let {
        instance.removeIfPresent(it)
      }
    }

    private val executionToConnectionParameters = ConcurrentHashMap<JupyterServerExecution, JupyterConnectionParameters>()
  }

  /**
   * Listen to changes in known servers.
   *
   * - connection parameters given known servers
   * - disconnect from known servers disconnects
   */
  private class RemoteServersSettingsListener(project: Project) : JupyterRemoteServersSettingsListener {
    override fun changed(
      oldSettings: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
      newSettings: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
    ) {
      val service = instance
      // Only keys that appear in just one of the two maps cause a change: removed keys stop
      // pollers by URL, and added keys create them.
      for ((k, v) in oldSettings) {
        if (k !in newSettings)
          service.removeIfPresent(URI.create(v.url))
      }
      for ((k, v) in newSettings) {
        if (k !in oldSettings) {
          service.createOrTick(JupyterConnectionParameters(urlString = v.url, authHandler = v.authHandler))
        }
      }
    }
  }

  companion object {

    const val DEFAULT_BACKGROUND_SESSION_UPDATE_INTERVAL_MILLIS = 30_000L

    @JvmStatic
    val instance get() = service<JupyterRunningNotebookTracker>()
  }
}
