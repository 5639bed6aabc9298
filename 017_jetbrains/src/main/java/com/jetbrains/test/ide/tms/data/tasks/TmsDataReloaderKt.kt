/*
 * Top-level entry points that look up the project's TmsDataReloader service and delegate to it.
 * This file also holds the placeholder value for the reloader's task map and a shorthand that
 * starts any task through ProgressManager.
 */
@file:JvmName("TmsDataReloaderKt")

package com.jetbrains.test.ide.tms.data.tasks

import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

/**
 * One shared object stored as the value for every active connection id.
 */
internal val dumbValue = Any()

fun reloadTmsDataInBackgroundTask(project: Project, connection: UnifiedTmsConnectionSettings,
                                  onFinishedAction: () -> Unit = {}): RefreshTmsDataBackgroundTask =
  project.service<TmsDataReloader>().reloadTmsDataInBackgroundTask(connection, onFinishedAction)

fun reloadTmsDataSilently(project: Project, tmsConnectionSettings: UnifiedTmsConnectionSettings) =
  project.service<TmsDataReloader>().reloadTmsDataSilently(tmsConnectionSettings)

/**
 * Starts the task without the per-connection running check that the reloader applies.
 */
fun Task.launch() = ProgressManager.getInstance().run(this)
