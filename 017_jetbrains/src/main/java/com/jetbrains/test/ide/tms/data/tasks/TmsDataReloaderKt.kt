@file:JvmName("TmsDataReloaderKt")

package com.jetbrains.test.ide.tms.data.tasks

import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

/**
 * Only key presence in activeTasks matters; this shared object is the value.
 */
internal val dumbValue = Any()

/**
 * The returned task may never run if a refresh for the same connection is still active.
 */
fun Project.reloadTmsDataInBackgroundTask(tmsConnectionSettings: UnifiedTmsConnectionSettings,
                                          onFinishedAction: () -> Unit = {}): RefreshTmsDataBackgroundTask =
  service<TmsDataReloader>().reloadTmsDataInBackgroundTask(tmsConnectionSettings, onFinishedAction)

fun Project.reloadTmsDataSilently(tmsConnectionSettings: UnifiedTmsConnectionSettings) =
  service<TmsDataReloader>().reloadTmsDataSilently(tmsConnectionSettings)

fun Task.launch() = ProgressManager.getInstance().run(this)
