/*
 * Mutable holder pairing a test case's name, body and issue text.
 */
package com.jetbrains.test.ide.casegen.parsers

data class TmsCaseData(
  var name: String = "",
  var body: String = "",
  var issue: String = ""
)
