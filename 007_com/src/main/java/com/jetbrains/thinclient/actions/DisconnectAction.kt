/*
 * Provides a guest-side action that leaves the shared session. It first asks every open project
 * whether it can close, and fires the session's disconnect signal only if none refuses.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.thinclient.CodeWithMeGuestBundle
import com.jetbrains.thinclient.session.ClientSessionHost
import java.util.function.Supplier

/**
 * DumbAware lets the action run while indexes are being built.
 */
class DisconnectAction : AnAction(Supplier { CodeWithMeGuestBundle.message(messageKey) }), DumbAware {
    companion object {
        private const val messageKey = ""

        fun disconnect() {
            val openProjects = ProjectManagerEx.getOpenProjects()
            for (openProject in openProjects) {
                if (ProjectManagerEx.getInstanceEx().canClose(openProject))
                    continue
                // project close canceled, cancel disconnect sequence
                return
            }
            forceDisconnect()
        }

        /**
         * Fires the current session's disconnect signal with no project checks; disconnect() gets
         * here only after every project agreed to close.
         */
        fun forceDisconnect() {
            ClientSessionHost.current.getSession().getDisconnectSignal().fire()
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        disconnect()
        // This is logged after disconnect() returns, whether or not the disconnect went ahead.
        CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onLeaveSessionAtClient(e.project)
    }
}
