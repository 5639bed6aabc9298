/*
 * Run initializer that changes nothing, so the run keeps only its suite id.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Run

private object RunNoOpInitializer: ((Run) -> Unit) {
  override fun invoke(run: Run) {}
}
