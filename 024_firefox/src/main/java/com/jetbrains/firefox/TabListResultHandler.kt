/*
 * Handles a listTabs result by letting the user choose a tab, rendering each one with the
 * connection's describeTab. If the VM result has already been rejected, it returns a rejected
 * promise instead of offering a choice.
 */
package com.jetbrains.firefox

import com.intellij.ui.ColoredListCellRenderer.KotlinFriendlyColoredListCellRenderer
import com.jetbrains.firefox.rdp.ListTabsResult
import com.jetbrains.firefox.rdp.Tab
import org.jetbrains.concurrency.AsyncFunction
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.isRejected
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.debugger.connection.chooseDebuggee

internal class TabListResultHandler(private val handler: BootstrapHandler) : AsyncFunction<ListTabsResult, Any?> {
  override fun `fun`(result: ListTabsResult): Promise<Any?> {
    if (handler.vmResult.isRejected) {
      return "rejected".rejectedPromise()
    }
    else {
      // Both the tab list and the result's selected() value are passed to chooseDebuggee.
      return chooseDebuggee<Tab>(result.tabs(), result.selected()) { item: Tab, renderer: KotlinFriendlyColoredListCellRenderer<*> ->
        renderer.append(handler.connection.describeTab(item))
      }
    }
  }
}
