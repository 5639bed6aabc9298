/*
 * Signs the user out and confirms it with a notification; the entry is shown and enabled only
 * while a user is logged in.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

@Suppress("ComponentNotRegistered")
class SignOutAction : AnAction() {
    private val myAuthService: AuthService = AuthService.getInstance()

    public override fun update(e: AnActionEvent) {
        super.update(e)
        // Unlike the AuthorizedAction subclasses, which stay visible, this entry is hidden
        // entirely when nobody is logged in.
        e.presentation.isEnabledAndVisible = myAuthService.isLoggedIn
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Without a project, logOut is skipped as well, not only the notification.
        e.project?.let { project ->
            myAuthService.logOut()
            NotificationUtil.fireOkNotification(
                    project,
                    message("datalore.sign_out.action.notification.ok"))
        }
    }
}
