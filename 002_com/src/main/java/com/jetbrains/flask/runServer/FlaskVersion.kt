package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackage
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.pyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant

enum class FlaskVersion(internal val version: String) {
  V_0_8("0.8"),
  V_0_12("0.12"),
  V_1_0("1.0");

  /**
   * True for flask at this version or newer, so 1.1 matches all three.
   */
  fun matches(pyPackage: PyPackage): Boolean = pyPackage.matches(pyRequirement("flask", PyRequirementRelation.GTE, version))
}

/**
 * The newest of the known Flask versions that the interpreter's flask package reaches; null when flask is not installed
 * (or is older than all of them) or the packages cannot be listed.
 */
fun Sdk.getFlaskVersion(): FlaskVersion? {
  val flask = try {
    PyPackageManager.getInstance(this).findPackage("flask", true)
  }
  catch (e: ExecutionException) {
    null
  } ?: return null
  return FlaskVersion.values().lastOrNull { it.matches(flask) }
}

/**
 * Whether `flask run` takes an application name after the target (`target:app`): for modules since 0.12, for file
 * paths since 1.0; a custom target is passed as written.
 */
fun isApplicationUsedByTarget(targetType: PyRunTargetVariant, version: FlaskVersion): Boolean = when (targetType) {
  PyRunTargetVariant.PYTHON -> version >= FlaskVersion.V_0_12
  PyRunTargetVariant.PATH -> version >= FlaskVersion.V_1_0
  PyRunTargetVariant.CUSTOM -> false
}
