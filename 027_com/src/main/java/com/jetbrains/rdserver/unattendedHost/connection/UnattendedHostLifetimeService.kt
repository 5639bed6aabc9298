/*
 * Tells a connected controller client that the remote-dev host is about to exit or restart, and
 * then ends the host's unattended lifetime. An app lifecycle listener forwards the before-close
 * event to the service, but only in remote-dev host mode and only if the service already exists.
 * The service launches the notification as a coroutine tied to the unattended lifetime. It then
 * dispatches IDE events until that job completes, and only afterwards terminates the lifetime.
 */
package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.IdeEventQueue
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.impl.pumpEventsForHierarchy
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.rd.platform.util.applicationOrNull
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdserver.ui.notification.notifyControllerAboutHostClose
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import javax.swing.SwingUtilities

@Service(Service.Level.APP)
class UnattendedHostLifetimeService : LifetimedService() {
    /**
     * Nested in the service lifetime, so it ends with the service or earlier, when terminated
     * explicitly on app close.
     */
    val unattendedLifetime = serviceLifetime.createNested()

    class Listener : AppLifecycleListener {
        @Suppress("UnstableApiUsage")
        override fun beforeAppWillBeClosed(isRestart: Boolean) {
            if (!AppMode.isRemoteDevHost()) {
                return
            }
            // serviceIfCreated yields null when the service was never instantiated, so closing the
            // app does not create it only to notify.
            val lifetimeService = ApplicationManager.getApplication()?.serviceIfCreated<UnattendedHostLifetimeService>()
                ?: return
            lifetimeService.appWillBeClosed(isRestart)
        }
    }

    private fun appWillBeClosed(isRestart: Boolean) {
        logger<UnattendedHostLifetimeService>().info("Unattended host will be closed soon")
        // The span covers only the launch and the wait, so its duration measures how long the
        // client notification held up shutdown.
        TelemetryManager.getTracer(RDCT).spanBuilder("rdct.host.shutdown.notifying.client").use {
            val job = unattendedLifetime.launch {
                if (System.getProperty("rdct.diagnostic.otlp") != null) {
                    logger<UnattendedHostLifetimeService>().info("Flushing the telemetry to the client on app closing")
                    TelemetryManager.getInstance().forceFlushMetrics()
                }

                // A restart (isRestart = true) is reported as RESTARTED; any other close is
                // reported as EXIT.
                val terminationReason = if (isRestart) {
                    UnattendedHostTerminationReason.RESTARTED
                } else {
                    UnattendedHostTerminationReason.EXIT
                }

                notifyClientOnExit(terminationReason)
            }
            // Post an empty event so the event pumping below wakes up and re-checks the job state
            job.invokeOnCompletion { SwingUtilities.invokeLater(EmptyRunnable.INSTANCE) }
            // Blocks the closing sequence until the job completes while still dispatching queued
            // events, so closing cannot outrun the notification.
            pumpEventsForHierarchy(IdeEventQueue.getInstance(), job::isCompleted)
        }

        // Must run after the wait: the notification job is launched in this lifetime, so
        // terminating it earlier would cancel the notification.
        if (unattendedLifetime.isAlive) {
            logger<UnattendedHostLifetimeService>().info("Unattended host lifetime is terminated on app closing")
            unattendedLifetime.terminate()
        } else {
            logger<UnattendedHostLifetimeService>().info("Unattended host lifetime was already terminated on app closing")
        }
    }

    private suspend fun notifyClientOnExit(terminationReason: UnattendedHostTerminationReason) {
        val application = applicationOrNull
        // Without an application or a controller session there is no one to notify, and only a
        // warning is logged.
        val clientSession = application?.getControllerSessionOrNull()
        if (clientSession != null) {
            notifyControllerAboutHostClose(clientSession, unattendedLifetime, terminationReason)
        } else {
            logger<UnattendedHostLifetimeService>().warn("Unattended host controller session is not found, client will not be notified about exit")
        }
    }
}
