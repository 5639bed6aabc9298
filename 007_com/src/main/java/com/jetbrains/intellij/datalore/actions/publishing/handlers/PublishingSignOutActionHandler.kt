/*
 * Signs the user out of publishing on the UI thread and, when asked to, confirms it with a
 * notification.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class PublishingSignOutActionHandler(private val myProject: Project? = null, private val shouldNotify: Boolean = true) {

    private val myAuthService = AuthService.getInstance()

    fun signOut() {
        // Both the sign-out and the notification are deferred through invokeLater, so signOut
        // returns before either one happens.
        ApplicationManager.getApplication().invokeLater(object : Runnable {
            override fun run() {
                myAuthService.publishingSignOut()
                // No confirmation is shown when shouldNotify is false or no project was given,
                // because the notification needs a project.
                if (shouldNotify && myProject != null) {
                    NotificationUtil.fireOkNotification(myProject, DataloreBundle.message("datalore.publishing.notification.signed_out"))
                }
            }
        })
    }
}
