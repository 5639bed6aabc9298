// Stand-in for the IDE host (the Python plug-in): checks of a run configuration's target.
package com.jetbrains.extensions

import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

/** A module target is a dotted name of identifiers; a path or custom target is any non-blank text. */
fun TargetWithVariant.isWellFormed(): Boolean {
  val t = target ?: return false
  if (t.isBlank()) return false
  return targetType != PyRunTargetVariant.PYTHON || t.split('.').all { it.isNotEmpty() && Character.isJavaIdentifierStart(it[0]) && it.all(Character::isJavaIdentifierPart) }
}
