/*
 * Lets the user choose packages and stores the choice for the project in PackageService. It
 * extends plain AnAction, so it does not depend on login state. It needs an open project with an
 * SDK; otherwise choosing it does nothing.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.intellij.datalore.forms.PackageList
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService

@Suppress("ComponentNotRegistered")
class SelectPackagesAction : AnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project

        if (project != null) {
            val projectSdk = ProjectService.getInstance(project).projectSdk
            if (projectSdk != null) {
                showPackages(project, projectSdk)
            }
        }
    }

    /**
     * Only an OK close replaces the stored packages, so cancelling keeps the earlier selection.
     * Unlike the creation flow, the selector is built without a message argument.
     */
    private fun showPackages(project: Project, sdk: Sdk) {
        val packageSelector = PackageList(project, sdk)
        packageSelector.show()
        if (packageSelector.isOK) {
            val selectedPackages = packageSelector.selectedPackages
            PackageService.getInstance(project).activePackages = selectedPackages
        }
    }

    companion object {

        private val LOG = Logger.getInstance(SelectPackagesAction::class.java)
    }
}
