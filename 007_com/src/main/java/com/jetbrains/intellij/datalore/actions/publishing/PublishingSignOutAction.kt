/*
 * Signs out of publishing. Unlike the notebook actions, it extends AnAction directly and needs no
 * selected file.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingSignOutActionHandler
import com.jetbrains.intellij.datalore.services.AuthService

class PublishingSignOutAction : AnAction() {

    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Setting isEnabledAndVisible hides the action entirely, rather than greying it out,
        // whenever the auth service reports no published sign-in.
        e.presentation.isEnabledAndVisible = myAuthService.isPublishedSignedIn()
    }

    override fun actionPerformed(e: AnActionEvent) {
        // e.project may be null here and is passed to the handler unchanged.
        PublishingSignOutActionHandler(e.project).signOut()
    }

}
