/*
 * Describes one project by its path, two separate ids and a trusted flag.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class IjLightProjectDeclaration(
  val path: String,
  val rdProjectId: String,
  val kernelProjectId: String,
  val trusted: Boolean,
)
