/*
 * Pauses the FrontendActionPopupHost while a code completion lookup is shown. Opening a lookup
 * starts a new lifetime and calls suppress with it and a 500 ms duration. Closing the lookup
 * terminates that lifetime.
 */
package com.jetbrains.rdclient.intentions

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import kotlin.time.Duration.Companion.milliseconds

class FrontendActionPopupLookupListener(val project: Project): LookupManagerListener {
  /**
   * next() ends the previous lifetime before giving a new one, so at most one suppression lifetime
   * is live at a time.
   */
  private val suppressorLifetimes = SequentialLifetimes(project.lifetime)

  override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
    when {
      oldLookup == null && newLookup != null -> {
        val lt = suppressorLifetimes.next()
        project.service<FrontendActionPopupHost>().suppress(lt, 500.milliseconds)
      }
      // Switching from one lookup directly to another, with both non-null, matches neither branch
      // and leaves the current suppression as it is.
      oldLookup != null && newLookup == null -> {
        suppressorLifetimes.terminateCurrent()
      }
    }
  }
}
