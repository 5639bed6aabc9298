/*
 * Subclasses the shared user focus manager so that, on the thin client, updating the focus
 * property is never skipped.
 */
package com.jetbrains.thinclient.focus

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.focus.UserFocusManager
import kotlinx.coroutines.CoroutineScope

internal class ThinClientUserFocusManager(project: Project, coroutineScope: CoroutineScope) : UserFocusManager(project, coroutineScope) {
  override fun shouldSkipUpdatingFocusProperty(): Boolean = false
}
