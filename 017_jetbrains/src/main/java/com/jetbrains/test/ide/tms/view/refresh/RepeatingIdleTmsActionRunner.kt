/*
 * Base class for idle-triggered work: it registers a runnable with the IDE event queue when
 * constructed, so onIdle runs after the given idle interval, and removes that runnable on dispose.
 */
package com.jetbrains.test.ide.tms.view.refresh

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.Disposable

abstract class RepeatingIdleTmsActionRunner(refreshIntervalMillis: Int) : Disposable {

  private val onIdleFunction: Runnable = Runnable { onIdle() }

  init {
    IdeEventQueue.getInstance().addIdleListener(onIdleFunction, refreshIntervalMillis)
  }

  protected abstract fun onIdle()

  override fun dispose() {
    IdeEventQueue.getInstance().removeIdleListener(onIdleFunction)
  }
}
