/*
 * Connects a thin client to the backend's solution model over an rd protocol and follows its
 * solutions and project-window focus requests until the calling coroutine is cancelled.
 * viewSolutions runs on the EDT under one lifetime. For each solution entry it launches a child
 * coroutine bound to that entry's lifetime, and it brackets that coroutine with a project-opening
 * task on the focus service. registerProjectCloseHandlers connects backend close requests and
 * lifetime termination to closeSolution. closeSolution tells the file editor host, removes the
 * solution from the model, and then saves and force-closes the project.
 */
package com.jetbrains.thinclient.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.internal.statistic.SmartModeTransitionPhase
import com.intellij.internal.statistic.SmartModeTransitionPhaseListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.application.TransactionGuardImpl
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.WindowManagerImpl
import com.intellij.platform.frontend.split.base.core.ThinClientProjectFocusService
import com.intellij.platform.frontend.split.connection.ProtocolConnectionData
import com.intellij.platform.project.projectIdOrNull
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.application
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.rd.ide.model.RdSolutionCloseOptions
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.util.noReenter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.threading.coroutines.lifetimedCoroutineScope
import com.jetbrains.rd.util.threading.coroutines.withLifetime
import com.jetbrains.rdclient.client.getFrontendProjectSessionOrNull
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.editors.FrontendFileEditorHost
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances are created only through the companion's viewSolutions.
 */
class ThinClientRdProjectViewSession private constructor(private val protocolConnectionData: ProtocolConnectionData) {

  companion object {
    private val logger = thisLogger()

    /**
     * Returns Nothing because the session never completes normally; the caller ends it by
     * cancelling its coroutine.
     */
    suspend fun viewSolutions(protocolConnectionData: ProtocolConnectionData): Nothing {
      ThinClientRdProjectViewSession(protocolConnectionData).viewSolutions()
    }

  }

  private val protocol = protocolConnectionData.protocol
  private val solutionModel = protocol.solutionModel
  private val dispatcher = protocol.scheduler.asRdDispatcher

  /**
   * Fails at construction if the service is missing; the message includes the class loader and
   * client id to help diagnose plugin loading problems.
   */
  private val projectFocusService: ThinClientProjectFocusService =
    ApplicationManager.getApplication().getService(ThinClientProjectFocusService::class.java)
    ?: throw RuntimeException(
      "Cannot find service ${ThinClientProjectFocusService::class.java.name} (classloader=${ThinClientProjectFocusService::class.java.classLoader}, client=${ClientId.currentOrNull})"
    )
  
  /**
   * Subscribes to the current, new and future projects and their project-frame focus requests on the backend.
   *
   * The method never returns and is expected to be cancelled.
   */
  private suspend fun viewSolutions(): Nothing {
    // Starts the backend-project-loaded phase here; reportBackendProjectLoadedOnce finishes it
    // when the first solution entry is handled.
    application.messageBus.syncPublisher(SmartModeTransitionPhaseListener.TOPIC).phaseStarted(SmartModeTransitionPhase.REMDEV_BACKEND_PROJECT_LOADED)
    // def owns every subscription made below; the finally block terminates it on cancellation, so
    // the view and advise callbacks are unsubscribed.
    val def = LifetimeDefinition()
    try {
      val lifetime = def.lifetime
      withContext(Dispatchers.EDT) {
        // A supervisor child scope means a failure while opening one solution does not cancel the
        // other solutions or the surrounding session.
        val projectScope = this.childScope("viewSolutions", supervisor = true)
        // The handler runs for each entry already in the map and for each entry added later;
        // solutionLifetime ends when that entry is removed.
        solutionModel.solutions.view(lifetime) { solutionLifetime, solutionEntry ->
          if (logger.isTraceEnabled) {
            logger.trace("Received solution ${solutionEntry.value.projectId}")
          }
          // A fresh id pairs this start call with the finish call in invokeOnCompletion.
          val startTaskId = UUID.randomUUID()
          projectFocusService.startProjectOpeningTask(startTaskId)

          // The completion handler passes true when the job ends normally or with a
          // non-cancellation exception, and false only when it was cancelled.
          projectScope.launch(Dispatchers.EDT) {
            // the opening of a solution is bound to the lifetime of its map entry
            lifetimedCoroutineScope(solutionLifetime) {
              handleNewSolution(solutionEntry.key, solutionEntry.value, startTaskId)
            }
          }.invokeOnCompletion { exception ->
            projectFocusService.finishProjectOpeningTask(startTaskId, exception !is CancellationException)
          }
        }

        // adviseNotNull ignores null, so clearing the property on the next line does not fire this
        // handler again.
        solutionModel.focusProjectWindow.adviseNotNull(lifetime) { rdProjectId ->
          solutionModel.focusProjectWindow.set(null)
          projectFocusService.requestFocusInProject(rdProjectId)
        }

        // Suspends forever; only cancellation gets past this line and reaches the finally block.
        awaitCancellation()
      }
    }
    finally {
      def.terminate()
    }
  }

  /**
   * Set on the first report so the phase is finished only once, even when many solutions arrive.
   */
  private var backendProjectLoadedReported: Boolean = false

  private fun reportBackendProjectLoadedOnce() {
    if (backendProjectLoadedReported) return
    backendProjectLoadedReported = true
    application.messageBus.syncPublisher(SmartModeTransitionPhaseListener.TOPIC).phaseFinished(SmartModeTransitionPhase.REMDEV_BACKEND_PROJECT_LOADED)
  }

  /**
   * Runs inside the solution entry's lifetime scope; its body only reports the loaded phase.
   */
  private suspend fun handleNewSolution(solutionId: Int, solution: Solution, startTaskId: UUID) {
    withLifetime { _ ->
      reportBackendProjectLoadedOnce()
    }
  }

  private fun registerProjectCloseHandlers(
    project: Project,
    solution: Solution,
    solutionId: Int,
    projectHandlerLifetime: Lifetime,
  ) {
    // Stores the handler lifetime on the project under projectHandlerLifetimeKey.
    @Suppress("UnstableApiUsage")
    project.putUserData(projectHandlerLifetimeKey, projectHandlerLifetime)

    solution.closingProjectBeforeSave.advise(projectHandlerLifetime) {
      notifyProjectIsClosing(project)
    }

    // Close requests are handled on the solution protocol's scheduler rather than on the caller's
    // thread.
    solution.closeRequested.adviseOn(projectHandlerLifetime, solution.protocolOrThrow.scheduler) { closeOptions ->
      closeSolution(solutionId, closeOptions, project)
    }

    // When the lifetime ends without an explicit request, the project is closed without reusing
    // its frame. The non-cancelable section and write-intent read action let this close complete
    // even while cancellation is in progress.
    projectHandlerLifetime.onTermination {
      val closeOptions = RdSolutionCloseOptions(reuseIdeFrame = false)
      Cancellation.executeInNonCancelableSection {
        WriteIntentReadAction.run {
          closeSolution(solutionId, closeOptions, project)
        }
      }
    }
  }

  private fun closeSolution(
      solutionId: Int,
      closeOptions: RdSolutionCloseOptions,
      project: Project
  ) {
    // Runs before the noReenter guard, so the editor host is notified even when a nested call is
    // skipped.
    notifyProjectIsClosing(project)
    // Guards against a nested closeSolution for the same project, for example from the termination
    // handler firing while this close is still running.
    noReenter(project) {
      logger.info("Remove protocol solution for ${project.projectIdOrNull()}")
      // Removing the entry ends the solutionLifetime that viewSolutions passed for it.
      solutionModel.solutions.remove(solutionId)

      if (!project.isDisposed) {
        (TransactionGuard.getInstance() as TransactionGuardImpl).performUserActivity {
          closeProject(project, closeOptions)
        }
      }
    }
  }

  private fun closeProject(project: Project, closeOptions: RdSolutionCloseOptions) {
    // With reuseIdeFrame, frame reuse is enabled only for the duration of the close; use turns it
    // off again afterwards.
    if (closeOptions.reuseIdeFrame) {
      (WindowManager.getInstance() as WindowManagerImpl).withFrameReuseEnabled().use {
        ProjectManagerEx.getInstanceEx().saveAndForceCloseProject(project)
      }
    } else {
      ProjectManagerEx.getInstanceEx().saveAndForceCloseProject(project)
    }
  }

  /**
   * Get project name from RdProject but set `cwm` prefix for Code With Me sessions and not for Remote Development
   */
  private fun getProjectName(rdCodeWithMeProject: RdCodeWithMeProject): String {
    // Characters matched by the not-allowed-name regex become underscores.
    val safeProjectName = rdCodeWithMeProject.projectName.replace(RdConstants.notAllowedNameCharactersRegex, "_")

    // Remote development sessions show the plain name; other sessions wrap it in the
    // project.title.cwm bundle message.
    return if (protocolConnectionData.connectionData.isRemoteDev)
      safeProjectName
    else
      PlatformFrontendSplitBundle.message("project.title.cwm", safeProjectName)
  }

  private fun notifyProjectIsClosing(project: Project) {
    // Nothing is sent for a disposed project.
    if (project.isDisposed) return

    val projectSession = project.getFrontendProjectSessionOrNull()
    if (projectSession != null && !projectSession.isDisposed) {
      // getServiceIfCreated only looks up an existing service, so closing never creates the editor
      // host.
      val frontendFileEditorHost = projectSession.getServiceIfCreated(FrontendFileEditorHost::class.java)
      frontendFileEditorHost?.notifyProjectIsClosing()
    }
  }
}
