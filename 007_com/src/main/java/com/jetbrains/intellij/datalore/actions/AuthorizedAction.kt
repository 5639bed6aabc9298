/*
 * Base class for actions that stay visible but are enabled only while the user is logged in.
 * update applies isEnabled on each presentation refresh, and subclasses override isEnabled to add
 * their own conditions on top of the login check.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.AuthService

abstract class AuthorizedAction : AnAction() {
    private val myAuthService: AuthService = AuthService.getInstance()

    public override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabled = isEnabled(e)
        e.presentation.isVisible = true
    }

    internal open fun isEnabled(e: AnActionEvent): Boolean {
        return isAuthorized(myAuthService)
    }
}
