/*
 * One key/value condition for filtering by tag metadata, enabled by default.
 */
package com.jetbrains.test.ide.tms.settings

class TmsElementFilterCondition(
  var isEnabled: Boolean = true,
  var key: String = "",
  var value: String = ""
)
