package com.jetbrains.flask.runServer

import com.jetbrains.python.packaging.PyPackage
import com.jetbrains.python.packaging.pyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation

enum class FlaskVersion(internal val version: String) {
  V_0_8("0.8"),
  V_0_12("0.12"),
  V_1_0("1.0");

  /**
   * True for flask at this version or newer, so 1.1 matches all three.
   */
  fun matches(pyPackage: PyPackage): Boolean = pyPackage.matches(pyRequirement("flask", PyRequirementRelation.GTE, version))
}
