/*
 * Adds an extension on the command-line builder that appends a key=value option only if the
 * parameters, once resolved on the target, don't already set that key or an alias.
 */
@file:JvmName("JupyterServerCommandLineStateKt")

package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.value.TargetValue

// Adds "key=value" unless the key or one of its aliases is already among the parameters
internal fun TargetedCommandLineBuilder.addParameterIfNotSpecified(key: String, alias: Array<out String>, value: String) {
  val prefixes = listOf(key, *alias)
  @Suppress("UNCHECKED_CAST")
  val parametersCopy = parameters.toList() as List<TargetValue<String?>>
  // Only the parameters present at call time are checked, combined into one value resolved on the
  // target.
  val resolvedParameters = TargetValue.composite(parametersCopy) { it.toList() }
  addParameter(TargetValue.map(resolvedParameters) { parameters ->
    val parameterAlreadySpecified = parameters.any { param ->
      param != null && prefixes.any { prefix -> param == prefix || param.startsWith("$prefix=") }
    }
    // E.g. if --log-level=INFO exists, alias --log-level matches and the slot resolves to null.
    if (parameterAlreadySpecified) null else "$key=$value"
  })
}
