/*
 * Holds a notebook id, a public flag and a token for a privacy change.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.util.NlsSafe

class DataloreUpdatePrivacyContext(
  @NlsSafe val notebookId: String,
  val public: Boolean,
  @NlsSafe val token: String
)
