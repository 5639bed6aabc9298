package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ModuleBasedConfigurationOptions
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.xmlb.annotations.Property
import com.jetbrains.extensions.isWellFormed
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

class FlaskRunServerOptions : ModuleBasedConfigurationOptions(), TargetWithVariant {
  @get:Property
  var additionalOptions by string()
  @get:Property
  var flaskEnv by string("development")
  @get:Property
  var flaskDebug by property(false)
  @get:Property
  var application by string()

  @get:Property
  override var targetType by property(PyRunTargetVariant.CUSTOM)

  fun checkValid() {
    // CUSTOM targets are accepted without any further check.
    if (targetType == PyRunTargetVariant.CUSTOM) return

    if (targetType == PyRunTargetVariant.PYTHON && !isWellFormed()) {
      throw RuntimeConfigurationError("Provide a qualified name of module with Flask app")
    }
    else if (targetType == PyRunTargetVariant.PATH && !isWellFormed()) {
      throw RuntimeConfigurationError("Provide a path to file with Flask app")
    }
  }

  /**
   * Returns null when no target is set or the SDK reports no Flask version. A PATH target is
   * rewritten relative to the working directory.
   */
  fun getFlaskAppContent(workingDirectory: VirtualFile, sdk: Sdk): String? {
    val pathPart = target?.let { t ->
      if (targetType == PyRunTargetVariant.PATH) {
        // An unresolvable PATH target, or one with no relative path from the working directory,
        // fails the run instead of returning null.
        val path = workingDirectory.fileSystem.findFileByPath(t) ?: throw ExecutionException("Can't find " + t)
        VfsUtil.findRelativePath(workingDirectory, path, '/') ?: throw ExecutionException("Can't find path from $workingDirectory to $t")
      }
      else t
    } ?: return null

    val flaskVersion = sdk.getFlaskVersion() ?: return null
    // Appends ":application" only if it is non-empty and used for this target type. For example,
    // "src/app.py" with "create_app" gives "src/app.py:create_app".
    return application.let { if (StringUtil.isNotEmpty(it) && isApplicationUsedByTarget(targetType, flaskVersion)) "$pathPart:$it" else pathPart }
  }

  @get:Property
  override var target by string()

  /**
   * Points the options at the Flask app of [file]: the file's path is the target, and the selected app is named where
   * `flask run` takes a name for a path in [version]. False when `flask run` could not find the app that way: the
   * selected app can be neither named nor found by Flask itself, or none is selected and Flask finds none of the file's.
   */
  fun configureTarget(version: FlaskVersion, file: PyFile, hasAutoDetectableApp: Boolean, selectedApp: FlaskAppTarget?): Boolean {
    val path = file.virtualFile?.path ?: return false
    application = when {
      selectedApp == null -> if (hasAutoDetectableApp) null else return false
      isApplicationUsedByTarget(PyRunTargetVariant.PATH, version) -> selectedApp.name
      selectedApp.autoDetectable -> null
      else -> return false
    }
    targetType = PyRunTargetVariant.PATH
    target = path
    return true
  }
}
