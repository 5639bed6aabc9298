/*
 * Base class for action groups that mirrors AuthorizedAction. The group is always visible, but it
 * is enabled only while AuthService reports a login, and subclasses can narrow that through
 * isEnabled.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.AuthService

abstract class AuthorizedActionGroup : ActionGroup() {
    private val myAuthService: AuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabled = isEnabled(e)
        e.presentation.isVisible = true
    }

    internal open fun isEnabled(e: AnActionEvent): Boolean {
        return isAuthorized(myAuthService)
    }
}
