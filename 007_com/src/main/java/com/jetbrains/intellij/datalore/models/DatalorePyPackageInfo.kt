/*
 * Serializable package name and version, with pip as the default source.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DatalorePyPackageInfo(
  val name: String,
  val version: String,
  val source: PackageSource = PackageSource.PIP
) {
  /**
   * A null name or version on the PackageItem throws here.
   */
  constructor(packageItem: PackageItem) : this(packageItem.name!!, packageItem.version!!)
}
