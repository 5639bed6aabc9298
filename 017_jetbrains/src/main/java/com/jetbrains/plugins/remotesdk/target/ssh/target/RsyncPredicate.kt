/*
 * Turns the cached rsync status into UI component predicates. Each predicate reads the status
 * cached by RsyncStatusService whenever it is invoked. Listeners are registered with that service
 * under the given parent disposable. The two factories differ only in which status counts as true.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.Disposable
import com.intellij.ssh.rsync.RsyncStatusService
import com.intellij.ui.layout.ComponentPredicate

abstract class RsyncPredicate(private val parentDisposable: Disposable): ComponentPredicate() {
  override fun addListener(listener: (Boolean) -> Unit) {
    // On each notification the listener gets a freshly computed invoke() value, not data carried
    // by the event.
    RsyncStatusService.getInstance().addListener({ listener(invoke()) }, parentDisposable)
  }

  companion object {
    fun createRsyncInstalledPredicate(parentDisposable: Disposable): RsyncPredicate {
      return object : RsyncPredicate(parentDisposable) {
        /**
         * True only for INSTALLED_AND_CONFIGURED; any other cached status gives false.
         */
        override fun invoke() =
          RsyncStatusService.getInstance().getCachedRsyncStatus() == RsyncStatusService.Status.INSTALLED_AND_CONFIGURED
      }
    }

    fun createRsyncNotInstalledPredicate(parentDisposable: Disposable): RsyncPredicate {
      return object : RsyncPredicate(parentDisposable) {
        /**
         * Compares against NOT_INSTALLED_OR_CONFIGURED directly rather than negating the installed
         * predicate.
         */
        override fun invoke() =
          RsyncStatusService.getInstance().getCachedRsyncStatus() == RsyncStatusService.Status.NOT_INSTALLED_OR_CONFIGURED
      }
    }
  }
}
