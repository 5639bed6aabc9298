/*
 * Suspending action that callers invoke like a function through its operator invoke, with no
 * arguments.
 */
package com.jetbrains.thinclient.fileEditors

internal class DoSetNewOpenedTabsAction {
  suspend operator fun invoke() {
  }
}
