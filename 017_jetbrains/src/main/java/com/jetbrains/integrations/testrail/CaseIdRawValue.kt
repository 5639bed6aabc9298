/*
 * Extracts the raw Long value from a CaseIdExt.
 */
package com.jetbrains.integrations.testrail

import com.jetbrains.integrations.testrail.model.CaseIdExt

private object CaseIdRawValue : (CaseIdExt) -> Long {
  override fun invoke(receiver: CaseIdExt) = receiver.rawValue
}
