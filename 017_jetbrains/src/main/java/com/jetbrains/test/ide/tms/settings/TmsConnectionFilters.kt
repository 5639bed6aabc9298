package com.jetbrains.test.ide.tms.settings

/**
 * By default everything is included and there are no tag metadata conditions.
 */
class TmsConnectionFilters(
  var includeFilter: IncludeFilterValue = IncludeFilterValue.defaultValue,
  var tagMetadataFilters: MutableList<TmsElementFilterCondition> = mutableListOf()
)
