package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Transient
import com.intellij.webcore.packaging.InstalledPackage

// All primary constructor parameters have defaults, so a no-arg constructor is generated as well
class PackageItem(@Transient var isSelected: Boolean = false) : BaseState(), Comparable<PackageItem> {
  var name by string()
  var version by string()

  constructor(pack: InstalledPackage) : this() {
    name = pack.name
    version = pack.version
  }

  override fun compareTo(other: PackageItem): Int {
    // A null name on either side returns 0, so an unnamed item ties with every item. Names compare
    // case-sensitively, so "Zed" sorts before "abc".
    return name?.compareTo(other.name ?: return 0) ?: 0
  }
}
