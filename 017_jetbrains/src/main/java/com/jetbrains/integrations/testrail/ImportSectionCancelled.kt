/*
 * Supplies the fixed label used when a section import is cancelled.
 */
package com.jetbrains.integrations.testrail

private object ImportSectionCancelled : () -> CharSequence? {
  override fun invoke() = "Cancelled."
}
