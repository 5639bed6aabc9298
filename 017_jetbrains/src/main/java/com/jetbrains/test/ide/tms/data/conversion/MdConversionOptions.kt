/*
 * Each option pairs flags for including the element itself and its descendants.
 */
package com.jetbrains.test.ide.tms.data.conversion

enum class MdConversionOptions(
  val includeThis: Boolean,
  val includeDescendants: Boolean,
) {
  ThisOnly(true, false),
  DescendantsOnly(false, true),
  ThisAndDescendants(true, true),
}
