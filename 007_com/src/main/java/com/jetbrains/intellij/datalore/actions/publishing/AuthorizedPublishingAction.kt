/*
 * Runs a subclass's action only after a publishing sign-in succeeds. actionPerformed disables the
 * action and starts a cancellable background task that either requests a new publishing token or
 * validates the stored one. On the UI thread, a null status reports an error, and a status that
 * carries a confirmation token hands off to signIn; any other status runs doAction. signIn opens
 * the confirmation page in the browser and shows a waiting notification with Try again and Cancel
 * buttons. A pooled thread then waits on the auth service, and when the notification expires the
 * timers are cancelled and success or cancellation is reported.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import com.jetbrains.intellij.datalore.forms.PublishingSignInDialog
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.SUCCESS_ICON
import com.jetbrains.intellij.datalore.util.getDisplayTitle
import org.apache.http.impl.client.HttpClients
import java.net.URI
import java.util.Timer
import javax.swing.Icon

/**
 * When showDialog is false, signIn skips PublishingSignInDialog and opens the confirmation page in
 * the browser straight away.
 */
abstract class AuthorizedPublishingAction(
    text: String? = null, description: String? = null, icon: Icon? = null, private val showDialog: Boolean = true
) : AnAction(text, description, icon) {

    private val myAuthService = AuthService.getInstance()

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Read before the token check, so that a user who was already signed in does not get the
        // success notification again.
        val wasSignedIn = myAuthService.isPublishedSignedIn

        // The action stays disabled while sign-in is in progress. It is enabled again on error, on
        // success, on cancel, or when the waiting notification expires.
        e.presentation.isEnabled = false
        val client = HttpClients.createDefault()
        // doOnCancel sets this flag, and doRun checks it once the network call returns, so a
        // cancelled check never reaches the UI step.
        var canceled = false

        // Obtain a new publishing token or validate the stored one before running the action
        object : BackgroundableCancellableTaskWithTimer(project, DataloreBundle.message("datalore.publishing.sign_in.check_token_progress")) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                // With no stored token a new one is requested; otherwise the stored token is
                // validated. Both calls use the same client, which doOnCancel closes.
                val status = if (!myAuthService.hasPublishingToken()) {
                    myAuthService.receivePublishingToken(client)
                } else {
                    myAuthService.validatePublishingToken(client)
                }
                // After a cancel, doOnCancel has already closed the client and enabled the action,
                // so there is nothing left to do here.
                if (canceled) {
                    return
                }
                // Notifications, dialogs and doAction run on the UI thread, not on the background
                // task's thread.
                ApplicationManager.getApplication().invokeLater {
                    when {
                        status == null -> {
                            onErrorSignIn(project)
                            e.presentation.isEnabled = true
                        }
                        // The action stays disabled here; signIn enables it again when the dialog
                        // is declined or when the waiting notification expires.
                        status.confirmationToken != null -> signIn(e, status.confirmationToken)
                        else -> {
                            if (!wasSignedIn) onSuccessSignIn(project)
                            doAction(e)
                            e.presentation.isEnabled = true
                        }
                    }
                }
            }

            override fun doOnCancel() {
                canceled = true
                client.close()
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.SIGN_IN)
                e.presentation.isEnabled = true
            }
        }.queue()
    }

    internal fun signIn(e: AnActionEvent, confirmationToken: String) {
        val project = e.project ?: return

        if (showDialog) {
            val signInDialog = PublishingSignInDialog(project, confirmationToken)
            // Declining the dialog counts as a cancel: onCancelSignIn signs the user out and warns
            // them.
            if (!signInDialog.showAndGet()) {
                onCancelSignIn(project)
                e.presentation.isEnabled = true
                return
            }
        }

        BrowserUtil.browse(DataloreViewRequests.getConfirmTokenUrl(confirmationToken))

        val notification = Notification(
            getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP),
            AnimatedIcon.Default(),
            DataloreBundle.message("datalore.publishing.sign_in.text.waiting.title"), null, DataloreBundle.message("datalore.publishing.sign_in.text.waiting.description"),
            NotificationType.INFORMATION, null
        )

        notification.addAction(TryAgainAction(confirmationToken))
        val timer = Timer()
        notification.addAction(CancelAction(notification, timer))
        // This handler runs both when CancelAction expires the notification and when the wait
        // below ends. The outcome shown depends only on isPublishedSignedIn at that moment.
        notification.whenExpired {
            timer.cancel()
            timer.purge()
            myAuthService.timerTask.cancel()
            e.presentation.isEnabled = true
            if (myAuthService.isPublishedSignedIn) {
                onSuccessSignIn(project)
            } else {
                onCancelSignIn(project)
            }
        }
        notification.notify(project)

        // waitForValidation blocks, so it runs on a pooled thread. Expiring the notification
        // afterwards triggers the whenExpired handler before doAction is tried.
        ApplicationManager.getApplication().executeOnPooledThread {
            myAuthService.waitForValidation(timer)

            ApplicationManager.getApplication().invokeLater {
                notification.expire()
                // doAction runs only if validation actually signed the user in; a cancelled or
                // failed wait ends without it.
                if (myAuthService.isPublishedSignedIn) {
                    doAction(e)
                }
            }
        }
    }

    internal fun onSuccessSignIn(project: Project) {
        DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.SIGN_IN)
        Notification(
            getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP), SUCCESS_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.ok.title"), null, DataloreBundle.message("datalore.publishing.sign_in.notification.ok.description"),
            NotificationType.INFORMATION, null
        ).notify(project)
    }

    private fun onCancelSignIn(project: Project) {
        DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.SIGN_IN)
        // Both failure paths clear the publishing sign-in state, so the next attempt starts again
        // from receivePublishingToken.
        myAuthService.publishingSignOut()
        Notification(
            getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP), FAIL_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.cancel.title"), null, DataloreBundle.message("datalore.publishing.sign_in.notification.cancel.description"),
            NotificationType.WARNING, null
        ).notify(project)
    }

    internal fun onErrorSignIn(project: Project) {
        DataloreActionsCounterCollector.countError(LoggedActionWithResult.SIGN_IN)
        myAuthService.publishingSignOut()
        Notification(
            getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP), FAIL_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.error.title"), null, DataloreBundle.message("datalore.publishing.sign_in.notification.error.description"),
            NotificationType.ERROR, null
        ).notify(project)
    }

    /**
     * Does nothing by default, so a subclass that does not override it only performs sign-in.
     */
    protected open fun doAction(e: AnActionEvent) {}

    private class TryAgainAction(confirmationToken: String) : AnAction("Try again") {
        /**
         * The URL is built once, and each click opens the same confirmation page again.
         */
        private val myUrl: URI = DataloreViewRequests.getConfirmTokenUrl(confirmationToken)

        override fun actionPerformed(e: AnActionEvent) {
            BrowserUtil.browse(myUrl)
        }
    }

    /**
     * It is an inner class so it can reach myAuthService. Expiring the notification starts the
     * whenExpired handler, which reports a cancel unless sign-in has already completed.
     */
    private inner class CancelAction constructor(private val myNotification: Notification, private val myTimer: Timer) : AnAction("Cancel") {

        override fun actionPerformed(e: AnActionEvent) {
            myTimer.cancel()
            myTimer.purge()
            myAuthService.timerTask.cancel()
            myNotification.expire()
        }
    }
}
