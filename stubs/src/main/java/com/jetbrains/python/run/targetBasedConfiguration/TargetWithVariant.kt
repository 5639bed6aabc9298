// Stand-in for the IDE host (the Python plug-in): a run configuration's target and what kind of target it is.
package com.jetbrains.python.run.targetBasedConfiguration

interface TargetWithVariant {
  var target: String?
  var targetType: PyRunTargetVariant
}
