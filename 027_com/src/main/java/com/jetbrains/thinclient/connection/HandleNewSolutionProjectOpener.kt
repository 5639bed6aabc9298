/*
 * Opens the frontend project for one backend solution, choosing a path by the solution's open
 * strategy description. An RdLightProject is matched to an already open project by rd project id.
 * An RdCodeWithMeProject gets a local project directory and an open task whose before-init hook
 * stamps ids, remote paths and the eel descriptor onto the project; the project is then opened off
 * the EDT. In both successful paths, close handlers are bound to projectHandlerLifetime and the
 * coroutine suspends until cancelled. Solutions already asked to close, and light projects that
 * are not found, are removed from the session's solution map.
 */
package com.jetbrains.thinclient.connection

import com.intellij.ide.RecentProjectsManagerBase
import com.intellij.ide.impl.OpenProjectTaskBuilder
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.CloseProjectWindowHelper
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.platform.eel.provider.setEelDescriptor
import com.intellij.platform.eel.provider.setEelMachine
import com.intellij.platform.eel.provider.setRemoteProjectBaseNioPath
import com.intellij.platform.eel.provider.setRemoteProjectIdentityNioPath
import com.intellij.platform.frontend.split.base.core.ThinClientProjectUtil
import com.intellij.platform.frontend.split.base.eel.RdEelDescriptor
import com.intellij.platform.frontend.split.connection.FrontendProjectKeys
import com.intellij.platform.frontend.split.connection.util.ThinClientProjectConnectionUtil
import com.intellij.platform.ide.diagnostic.startUpPerformanceReporter.FUSProjectHotStartUpMeasurer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectIdOrNull
import com.intellij.platform.project.setNewProjectId
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.rd.ide.model.RdLightProject
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.platform.setRdProjectId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.eel.FrontendRdEelInitializer
import com.jetbrains.thinclient.welcomeScreen.ThinClientWelcomeManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

/**
 * Holds the solution, its key in the session's solution map and the focus task id, so one
 * invocation handles exactly one solution.
 */
private class HandleNewSolutionProjectOpener(
  private val solution: Solution,
  private val session: ThinClientRdProjectViewSession,
  private val solutionId: Int,
  private val taskId: UUID,
) {
  suspend operator fun invoke(scope: CoroutineScope, projectHandlerLifetime: Lifetime) {
    // A value already present in closeRequested means the backend asked to close before opening
    // began, so opening is skipped and the map entry is dropped.
    if (solution.closeRequested.maybe.hasValue) {
      ThinClientRdProjectViewSession.logger.warn("Project is already closed, skip opening ${solution.projectId}")
      session.solutionModel.solutions.remove(solutionId)
      return
    }

    when (val description = solution.solutionOpenStrategy.description) {
      is RdLightProject -> {
        // Solution id should be always negative here
        assert(solutionId < 0)
        // Scans the open projects and takes the first whose rd project id equals the solution's;
        // no new project is created on this path.
        val project = ProjectManager.getInstance().openProjects.firstOrNull { it.getRdProjectId() == solution.projectId }
        if (project != null) {
          session.registerProjectCloseHandlers(project, solution, solutionId, projectHandlerLifetime)
          session.reportBackendProjectLoadedOnce()
          // Suspends until the scope is cancelled, and cancellation throws, so the warning and
          // removal below run only when no matching project exists.
          awaitCancellation()
        }
        ThinClientRdProjectViewSession.logger.warn("Light Project is not found for ${solution.projectId}")
        session.solutionModel.solutions.remove(solutionId)
      }
      is RdCodeWithMeProject -> {
        TelemetryManager.getTracer(RDCT).spanBuilder("rdct.client.connection.project").use {
          // Creates the local directory keyed by solution.projectId; its state decides newProject
          // below.
          val projectFile = ThinClientProjectUtil.createProjectDir(solution.projectId)

          // Shared by the EDT block and the before-open task, so both act on the same project-load
          // lifetime.
          val projectLoadLifetimeDef = LifetimeDefinition()

          // Suspends until the descriptor is available; the init hook captures it and eel
          // initialization uses it after opening.
          val rdEelDescriptor = FrontendRdEelInitializer.awaitRdEelDescriptor()

          val builder = OpenProjectTaskBuilder().apply {
            projectName = session.getProjectName(description)
            // existing settings are reused only when persisting is enabled and the directory is already a valid project
            newProject = !Registry.`is`("rdct.persist.project.settings", false) ||
                         !ProjectUtil.isValidProjectPathAsync(projectFile)
            useDefaultProjectAsTemplate = false
            showWelcomeScreen = ThinClientWelcomeManager.shouldShowWelcomeFrame
            createModule = false
            // Runs before the project is initialized, so ids and remote paths are set before other
            // code can see the project.
            beforeInitTasks += { project ->
              initProject(solution, description, rdEelDescriptor, session, solutionId, projectHandlerLifetime, project)
            }
            beforeOpenTasks += openProjectTaskBeforeOpen(solution, session, projectLoadLifetimeDef)
          }

          val openProjectTask = builder.build()
          // Runs on the EDT under non-modal modality and must finish before opening starts,
          // because withContext suspends until the block returns.
          withContext(Dispatchers.EDT + ModalityState.nonModal().asContextElement(), sessionEdtBlock(session, projectLoadLifetimeDef))

          ThinClientRdProjectViewSession.logger.trace { "[project] start opening project" }
          // Opening runs on the Default dispatcher and may yield null, which the code below
          // handles.
          val openedProject = withContext(Dispatchers.Default + FUSProjectHotStartUpMeasurer.contextElementForRemDevWorkaround, openProjectBlock(projectFile, openProjectTask))
          // Eel initialization runs even when opening failed; the machine is attached only when
          // both it and the project are non-null.
          val machine = ThinClientProjectUtil.runEelInitialization(rdEelDescriptor)
          if (machine != null) {
            openedProject?.setEelMachine(machine)
          }
          ThinClientRdProjectViewSession.logger.trace { "[project] finished opening project. openedProject=$openedProject, projectId: ${openedProject?.projectIdOrNull()}" }

          // Finished before the null check, so the focus task ends whether or not the project
          // opened.
          session.projectFocusService.finishProjectOpeningTask(taskId)

          if (openedProject == null) {
            ThinClientRdProjectViewSession.logger.error("ProjectManager.openProject returned null project")
          }
          else {
            // Keeps the project out of the recent projects list.
            RecentProjectsManagerBase.getInstanceEx()
              .setProjectHidden(openedProject, true)

            CloseProjectWindowHelper.SHOW_WELCOME_FRAME_FOR_PROJECT.set(openedProject, ThinClientWelcomeManager.shouldShowWelcomeFrame)
            val projectSession = openedProject.getFrontendProjectSession()
            // Announces the project session, with its lifetime, to every ClientSessionListener on
            // the application message bus.
            ApplicationManager.getApplication().messageBus.syncPublisher(ClientSessionListener.TOPIC).projectSessionInitialized(projectSession.lifetime, projectSession)

            TelemetryManager.getTracer(RDCT).spanBuilder("rdct.client.connection.project.is.loaded").startSpan().end()

            session.reportBackendProjectLoadedOnce()
            // Keeps the solution attached until projectHandlerLifetime's coroutine is cancelled.
            awaitCancellation()
          }
        }
      }
      else -> ThinClientRdProjectViewSession.logger.error("Unsupported solution type: $description")
    }
  }

  /**
   * Order matters: the rd project id and the ProjectId from kernelProjectId are set first. Remote
   * init, user data, remote paths and the eel descriptor follow. Close handlers are registered
   * last, once the project is fully stamped.
   */
  private fun initProject(
    solution: Solution,
    rdCodeWithMeProject: RdCodeWithMeProject,
    rdEelDescriptor: RdEelDescriptor,
    session: ThinClientRdProjectViewSession,
    solutionId: Int,
    projectHandlerLifetime: Lifetime,
    project: Project,
  ) {
    TelemetryManager.getTracer(RDCT).spanBuilder("rdct.client.connection.project.init").use {
      ThinClientRdProjectViewSession.logger.info("Before project initialization: $project")
      project.setRdProjectId(solution.projectId)

      // kernelProjectId arrives as a string and is deserialized into the project id the frontend
      // uses.
      val rdSplitProjectId = ProjectId.deserializeFromString(rdCodeWithMeProject.kernelProjectId)
      project.setNewProjectId(rdSplitProjectId)

      ThinClientProjectConnectionUtil.initRemoteProject(project, solution)
      project.putUserData(FrontendProjectKeys.projectRdCodeWithMe, rdCodeWithMeProject)
      project.setRemoteProjectBaseNioPath(rdCodeWithMeProject.hostProjectBasePath)
      project.setRemoteProjectIdentityNioPath(rdCodeWithMeProject.hostProjectIdentityPath)

      project.setEelDescriptor(rdEelDescriptor)
      // Registered here, during init, so the handlers are bound to projectHandlerLifetime before
      // the project finishes opening.
      session.registerProjectCloseHandlers(project, solution, solutionId, projectHandlerLifetime)
    }
  }
}
