/*
 * Adds a helper that creates a named sub-area, includes it in the receiver and returns the new
 * sub-area so callers can fill it.
 */
@file:JvmName("TmsTreeStructureKt")

package com.jetbrains.test.ide.tms.view.model

import com.jetbrains.tests.specification.TestManagementArea
import org.jetbrains.annotations.Nls

internal fun TestManagementArea.addSubArea(@Nls subAreaName: String): TestManagementArea {
  return TestManagementArea(subAreaName).also(::include)
}
