package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

/** The IDE's build: the helpers' version, written to the remote build.txt and compared with it. */
internal val localVersion: String
  get() = ApplicationInfo.getInstance().build.asString()

/** A modal task, or else a background one, running the body under its indicator. */
internal fun createTask(project: Project?, title: String, cancellable: Boolean, isModal: Boolean, body: (ProgressIndicator) -> Unit): Task =
  if (isModal) object : Task.Modal(project, title, cancellable) {
    override fun run(indicator: ProgressIndicator) = body(indicator)
  }
  else object : Task.Backgroundable(project, title, cancellable) {
    override fun run(indicator: ProgressIndicator) = body(indicator)
  }
