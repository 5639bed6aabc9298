/*
 * Tells the frontend whether a project is the backend's welcome-screen project and supplies fixed
 * settings for it. The welcome check caches the model it reads from the remote solution, and the
 * file-colors check reads that cache, so it depends on an earlier check.
 */
package com.jetbrains.thinclient.welcomeScreen

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider
import com.jetbrains.rd.ide.model.WelcomeScreenProjectModel
import com.jetbrains.thinclient.RemoteBackend
import java.nio.file.Path

class FrontendWelcomeScreenProjectProvider : WelcomeScreenProjectProvider() {
    private var welcomeProjectModel: WelcomeScreenProjectModel? = null
    override fun doIsWelcomeScreenProject(project: Project): Boolean {
        if (project.isDefault) {
            return false
        }

        // Any exception while reaching the backend counts as not a welcome project.
        try {
            val solution = RemoteBackend.getInstance(project).solution
            welcomeProjectModel = solution.welcomeScreenProject.valueOrNull
        } catch (e: Exception) {
            return false
        }

        return welcomeProjectModel != null
    }

    override fun doIsForceDisabledFileColors(): Boolean {
        // Before any model has been cached, file colors count as force-disabled.
        return welcomeProjectModel?.forceDisabledFileColors ?: true
    }

    override fun canOpenFilesFromSystemFileManager(filePath: Path): Boolean {
        return false
    }

    override fun doGetCreateNewFileProjectPrefix(): String {
        return "welcomeProject"
    }

    override fun getWelcomeScreenProjectName(): String {
        return "RemoteWorkspace"
    }
}
