/*
 * Menu entry that also shows sign-in status. When logged in with a known email it displays that
 * address and is disabled; otherwise it offers sign-in. Triggering it collects an email through
 * SignInForm, performs the login on a pooled thread and reports the outcome with a notification.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.forms.SignInForm
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class SignInAction : AnAction() {
    private val myAuthService: AuthService = AuthService.getInstance()

    public override fun update(e: AnActionEvent) {
        super.update(e)
        val email = myAuthService.email
        val presentation = e.presentation
        // Both conditions are needed: a session that is logged in but has a null email falls back
        // to the sign-in text and stays enabled.
        if (myAuthService.isLoggedIn && email != null) {
            presentation.text = message("datalore.sign_in.action.name.signed_in", email)
            presentation.isEnabled = false
            presentation.isVisible = true
        } else {
            presentation.text = message("datalore.sign_in.action.name.sign_in")
            presentation.isEnabled = true
            presentation.isVisible = true
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            // A null result from the form stops the action without any notification.
            val email = SignInForm.signInForm(project)
            if (email != null) {
                // logIn runs off the UI thread, and its boolean result selects either the success
                // notification or the error notification.
                ApplicationManager.getApplication().executeOnPooledThread {
                    val loggedIn = myAuthService.logIn(email)
                    if (loggedIn) {
                        NotificationUtil.fireOkNotification(
                                project,
                                message("datalore.sign_in.notification.ok", email))
                    } else {
                        NotificationUtil.fireErrorNotification(
                                project,
                                message("datalore.sign_in.notification.error"))
                    }
                }
            }
        }
    }
}
