package com.jetbrains.python.docker.watcher

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.ConcurrencyUtil
import com.jetbrains.python.sdk.PythonSdkUpdater
import java.nio.file.Paths
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps one recurrent check task per Docker account name. Interpreters register with the task for
 * their account, and disposal stops every task's executor.
 */
class PyDockerInterpretersUpdater : Disposable {
  /**
   * Keyed by Docker account name. An entry is created on the first registration for that account
   * and is never removed here.
   */
  private val tasks = LinkedHashMap<String, DockerAccountRecurrentCheckTask>()

  internal fun registerInterpreter(interpreterInfo: PyInterpreterInfo<*>) {
    // Interpreters whose account name is null are ignored and never watched.
    interpreterInfo.dockerAccountName?.let {
      // computeIfAbsent gives one task per account, so a second interpreter on the same account
      // shares the first task and its single thread.
      tasks.computeIfAbsent(it) { name -> DockerAccountRecurrentCheckTask(name) }.register(interpreterInfo)
    }
  }

  internal fun unregisterForModule(module: Module) {
    // Asks every account task to drop this module's interpreter. A task left with no interpreters
    // ends its own rescheduling at its next run.
    tasks.values.forEach { it.unregister(module) }
  }

  override fun dispose() {
    // shutdownNow cancels each task's pending scheduled run and interrupts a run in progress.
    tasks.values.forEach { it.shutdown() }
  }

  /**
   * Runs every DELAY_IN_SECONDS on its own single-thread executor. It compares each interpreter's
   * current image id with the one seen on the previous run and updates the SDK when it changed.
   */
  private class DockerAccountRecurrentCheckTask(val dockerAccountName: String) : Runnable {
    /**
     * Guards infos and isScheduled between register calls and the executor thread.
     */
    private val lock = Any()
    /**
     * True while a run is pending or executing, so register never starts a second chain of
     * scheduled runs.
     */
    private var isScheduled = false
    private val service: ScheduledExecutorService = Executors.newScheduledThreadPool(
      1,
      ConcurrencyUtil.newNamedThreadFactory(THREAD_NAME)
    )

    private val infos = mutableListOf<PyInterpreterInfo<*>>()
    /**
     * Keyed by credentials, so two modules with equal credentials share one remembered result. It
     * is read and written only inside run.
     */
    private val interpreterToLastImageSearchResult = mutableMapOf<Any, ImageSearchResult>()

    fun register(interpreterInfo: PyInterpreterInfo<*>) = synchronized(lock) {
      // One interpreter per module: re-registering a module replaces its older info instead of
      // adding a duplicate.
      infos.removeIf { it.module == interpreterInfo.module }
      infos.add(interpreterInfo)

      if (!isScheduled) {
        logDebug { "Start watching images for updates within Docker account '$dockerAccountName'" }
        // The first check happens 5 seconds after the first registration, not at once.
        service.schedule(this, DELAY_IN_SECONDS, TimeUnit.SECONDS)
        isScheduled = true
      }
    }

    fun unregister(module: Module) {
      infos.removeIf { it.module == module }
    }

    override fun run() {
      // Snapshot taken under the lock, so the slow Docker queries below run without holding it
      // while register may still add infos.
      val infosCopy = synchronized(lock) {
        if (infos.isEmpty()) {
          if (isScheduled) {
            logDebug { "No Docker interpreters to watch for updates within Docker account '$dockerAccountName'" }
          }
          // Returning without rescheduling ends the chain. The next register then sees false and
          // schedules a new one.
          isScheduled = false
          return
        }

        infos.toList()
      }

      try {
        logDebug { "Checking ${infosCopy.joinToString(transform = ::describeInterpreterInfo)} for updates (Docker account '$dockerAccountName')" }

        val dockerServer = findDockerServer(dockerAccountName)
        if (dockerServer != null) {
          val dockerRuntime = RemoteDockerRuntime.create(dockerServer.configuration, null)
          // A fresh cache per run: all interpreters in one run share a single images query and a
          // single containers query, while the next run sees new data.
          val cachedRuntime = CachedDockerRuntime(dockerRuntime)

          // Keeps only interpreters whose image changed. Example: run one finds id "a" with no
          // previous result, stores ImageFound("a") as a baseline and does not update; run two
          // finds "b", which differs from ImageFound("a"), so the SDK is updated.
          val infosToUpdate = infosCopy.filter { info ->
            val currentImageId = findImageIdForInterpreter(cachedRuntime, info)
            val lastImageSearchResult = interpreterToLastImageSearchResult[info.credentials]

            // A missing image keeps any earlier ImageFound. If the same id reappears later there
            // is no update, while a different id triggers one.
            if (currentImageId == null) {
              if (lastImageSearchResult == null) { // avoid setting ImageNotFound over and over
                interpreterToLastImageSearchResult[info.credentials] = ImageSearchResult.ImageNotFound
              }

              false
            }
            else {
              val currentImageSearchResult = ImageSearchResult.ImageFound(currentImageId)
              interpreterToLastImageSearchResult[info.credentials] = currentImageSearchResult

              // A null previous result only records a baseline. ImageNotFound followed by
              // ImageFound counts as a change and triggers an update.
              lastImageSearchResult != null && lastImageSearchResult != currentImageSearchResult
            }
          }

          infosToUpdate.forEach { info ->
            updatePythonSdk(info.module, info.sdk, info)
          }
        }
        else {
          logDebug { "Docker account '$dockerAccountName' cannot be found" }
        }
      }
      catch (e: Exception) {
        // Any failure is logged and the loop still continues.
        logException("Checking interpreters for updates (Docker account '$dockerAccountName') failed", e)
      }
      finally {
        // Rescheduling in finally keeps the loop alive after exceptions; only the empty-infos path
        // stops it.
        service.schedule(this, DELAY_IN_SECONDS, TimeUnit.SECONDS)
      }
    }

    private fun updatePythonSdk(module: Module, sdk: Sdk, info: PyInterpreterInfo<*>) {
      logDebug { pythonSdkUpdateMessage(sdk, module, info) }
      PythonSdkUpdater.update(sdk, null, module.project, null)

    }

    fun shutdown() {
      service.shutdownNow()
    }
  }

  /**
   * Results are compared by value: ImageFound instances are equal when their imageId matches, and
   * ImageNotFound is a single object.
   */
  sealed class ImageSearchResult {
    object ImageNotFound : ImageSearchResult()

    data class ImageFound(val imageId: String) : ImageSearchResult()
  }

  // An internal cache for Docker runtime.
  // Should used to prevent excess Docker requests by several Docker interpreters.
  private class CachedDockerRuntime(private val dockerRuntime: RemoteDockerRuntime) {
    /**
     * Each list is fetched lazily, at most once per cache instance, on its first request.
     */
    private val lock = Any()
    private var cachedImages: List<DockerAgentApplication>? = null
    private var cachedContainers: List<DockerAgentApplication>? = null

    fun findImageByName(imageName: String): DockerAgentApplication? {
      val images = synchronized(lock) {
        if (cachedImages == null) {
          // Copies the runtime's images once; later lookups in the same run search this copy.
          cachedImages = dockerRuntime.images.toList()
        }

        cachedImages
      } ?: return null

      // Needs an exact match among the image's repo tags; the first matching image wins.
      return images.firstOrNull { it.imageRepoTags.contains(imageName) }
    }

    fun getContainers(labels: Map<String, String>): List<DockerAgentApplication> {
      val containers = synchronized(lock) {
        if (cachedContainers == null) {
          cachedContainers = dockerRuntime.containers.toList()
        }

        cachedContainers
      } ?: return emptyList()

      return containers.filter { container ->
        labels.all { container.containerLabels?.get(it.key) == it.value }
      }
    }
  }

  companion object {
    private const val THREAD_NAME = "Docker Account Recurrent Check Thread"
    /**
     * Delay counted from the end of one check to the start of the next, since each run schedules
     * the following one.
     */
    private const val DELAY_IN_SECONDS = 5L

    /**
     * Used when no project name can be resolved from the compose files and environment.
     */
    private const val DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default"
    private const val DOCKER_COMPOSE_PROJECT_LABEL = "com.docker.compose.project"
    private const val DOCKER_COMPOSE_SERVICE_LABEL = "com.docker.compose.service"
    /**
     * Requiring oneoff to be False leaves out containers created by one-off compose run commands.
     */
    private const val DOCKER_COMPOSE_ONE_OFF_LABEL = "com.docker.compose.oneoff"
    private const val FALSE_VALUE = "False"

    private val LOG = logger<PyDockerInterpretersUpdater>()

    @JvmStatic
    fun getInstance(): PyDockerInterpretersUpdater = service<PyDockerInterpretersUpdater>()

    private fun findDockerServer(accountName: String): RemoteServer<DockerCloudConfiguration>? {
      return RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance())
    }

    private fun findImageIdForInterpreter(cachedDockerRuntime: CachedDockerRuntime, info: PyInterpreterInfo<*>): String? =
      when (info) {
        is PyDockerInterpreterInfo -> findImageIdForDockerInterpreter(cachedDockerRuntime, info)
        is PyDockerComposeInterpreterInfo -> findImageIdForComposeInterpreter(info, cachedDockerRuntime)
      }

    private fun findImageIdForDockerInterpreter(
      cachedDockerRuntime: CachedDockerRuntime,
      info: PyDockerInterpreterInfo,
    ): String? {
      val imageName = info.credentials.imageName
      val image = cachedDockerRuntime.findImageByName(imageName)

      if (image == null) {
        logDebug { imageNotFoundMessage(imageName) }
        return null
      }

      val imageId = image.imageId
      logDebug { imageFoundMessage(imageName, imageId) }

      return imageId
    }

    private fun findImageIdForComposeInterpreter(
      info: PyDockerComposeInterpreterInfo,
      cachedDockerRuntime: CachedDockerRuntime,
    ): String? {
      // Resolves the project name from the compose file paths and the interpreter's environment
      // variables.
      val projectName = DockerComposeConfigurationUtil.getEffectiveDockerComposeProjectName(
        info.credentials.composeFilePaths.map { Paths.get(it) },
        info.credentials.envs.envs
      )
        ?: DEFAULT_DOCKER_COMPOSE_PROJECT_NAME

      val serviceName = info.credentials.composeServiceName

      val containers = cachedDockerRuntime.getContainers(
        mapOf(
          DOCKER_COMPOSE_PROJECT_LABEL to projectName,
          DOCKER_COMPOSE_SERVICE_LABEL to serviceName,
          DOCKER_COMPOSE_ONE_OFF_LABEL to FALSE_VALUE
        )
      )

      if (containers.isEmpty()) {
        logDebug { composeNoContainersMessage(serviceName) }
        return null
      }

      // More than one matching container is only logged. The first one in the runtime's list is
      // used.
      if (containers.size > 1) {
        logDebug { composeMultipleContainersMessage(serviceName) }
      }

      val container = containers[0]
      val imageId = container.imageId
      logDebug { composeContainerFoundMessage(container, serviceName, imageId) }

      return imageId
    }

    private fun logDebug(lazyMessage: () -> String) {
      val application = ApplicationManager.getApplication()
      // In unit test mode messages are logged at info level, so they appear without debug logging
      // being enabled.
      if (application != null && application.isUnitTestMode) { // it will be great to log debug in tests
        LOG.info(lazyMessage())
      }
      else {
        if (LOG.isDebugEnabled) {
          LOG.debug(lazyMessage(), null)
        }
      }
    }

    private fun logException(message: String, e: Exception) {
      // With debug enabled the full stack trace is logged; otherwise only the message and the
      // exception's text are logged at info level.
      if (LOG.isDebugEnabled) {
        LOG.debug(message, e)
      }
      else {
        LOG.info("$message: ${e.localizedMessage}")
      }
    }
  }
}
