/*
 * Immutable set of per-conversion options; by default it is not shareable, has no parent hierarchy
 * id, and uses the DEFAULT context.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.ComponentId

internal data class ConversionSettings(
  val canBeShared: Boolean = false,
  val parentHierarchyId: ComponentId? = null,
  val conversionContext: BeConversionContext = BeConversionContext.DEFAULT
)
