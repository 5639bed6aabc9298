// Stand-in for the IDE host (the Python plug-in): makes requirements on a package's version.
package com.jetbrains.python.packaging

import com.jetbrains.python.packaging.requirement.PyRequirementRelation

fun pyRequirement(name: String, relation: PyRequirementRelation, version: String): PyRequirement = object : PyRequirement(name) {
  override fun getName(): String = name

  override fun match(packages: Collection<PyPackage>): PyPackage? =
    packages.firstOrNull { it.name.equals(name, ignoreCase = true) && relation.holds(it.version, version) }
}
