/*
 * Holds per-view state: filters keyed by string and preview panel visibility.
 */
package com.jetbrains.test.ide.tms.settings

class TmsViewSettings(
  var filters: MutableMap<String, TmsConnectionFilters> = mutableMapOf(),

  var showPreviewPanel: Boolean = true
)
