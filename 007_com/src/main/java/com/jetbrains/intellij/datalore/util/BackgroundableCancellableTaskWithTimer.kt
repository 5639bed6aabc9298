package com.jetbrains.intellij.datalore.util

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.util.Timer
import java.util.TimerTask

/**
 * A cancellable background task whose work (doRun) may block on a call that does not heed the
 * indicator: a timer watches the indicator while doRun runs and calls doOnCancel as soon as the
 * task is cancelled, so that the blocking call can be cut off (e.g. by closing its client).
 */
abstract class BackgroundableCancellableTaskWithTimer(project: Project, title: String) : Task.Backgroundable(project, title, true) {

  @Volatile
  private var myCancelHandled = false

  abstract fun doRun(indicator: ProgressIndicator)

  open fun doOnCancel() {}

  override fun run(indicator: ProgressIndicator) {
    val timer = Timer(true)
    timer.schedule(object : TimerTask() {
      override fun run() {
        if (indicator.isCanceled) {
          handleCancel()
          cancel()
        }
      }
    }, CHECK_PERIOD_MILLIS, CHECK_PERIOD_MILLIS)
    try {
      doRun(indicator)
    }
    finally {
      timer.cancel()
    }
  }

  override fun onCancel() {
    handleCancel()
  }

  private fun handleCancel() {
    synchronized(this) {
      if (myCancelHandled) return
      myCancelHandled = true
    }
    doOnCancel()
  }

  private companion object {
    const val CHECK_PERIOD_MILLIS = 100L
  }
}
