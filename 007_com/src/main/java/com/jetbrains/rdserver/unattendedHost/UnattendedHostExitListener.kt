/*
 * When the application is about to close on a remote dev host, removes the current controller
 * session from the connection manager, giving restart or plain exit as the reason.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.AppLifecycleListener
import com.intellij.idea.AppMode
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.rd.platform.util.applicationOrNull

class UnattendedHostExitListener : AppLifecycleListener {
    override fun appWillBeClosed(isRestart: Boolean) {
        if (!AppMode.isRemoteDevHost()) return
        val connectionManager = UnattendedHostManager.getInstance().connectionManager
        val removalReason = if (isRestart) {
            UnattendedHostTerminationReason.RESTARTED
        } else {
            UnattendedHostTerminationReason.EXIT
        }

        // Nothing is removed if the application is already gone or no controller session exists.
        val controllerSession = getControllerSessionOrNull(applicationOrNull ?: return) ?: return
        connectionManager.removeControllerSession(controllerSession, removalReason)
    }
}
