/*
 * Supplies a tab-indented label naming the suite, reading the name again on each call.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Suite

private class SuiteLabelProvider(private val suiteToImport: Suite):
  () -> CharSequence? {
    override fun invoke(): CharSequence? = "\tSuite: ${suiteToImport.name}"
  }
