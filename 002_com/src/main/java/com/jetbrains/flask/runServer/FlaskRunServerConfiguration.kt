package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfigurationModule
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.AbstractPythonRunConfigurationParams
import com.jetbrains.python.run.PyCommonOptionsFormData
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant

/**
 * Runs `python -m flask run` in the working directory, with the app handed over in FLASK_APP and the environment and
 * debug switch in FLASK_ENV and FLASK_DEBUG; the options are kept in [flaskOptions].
 */
class FlaskRunServerConfiguration(project: Project, factory: ConfigurationFactory)
  : AbstractPythonRunConfiguration<FlaskRunServerConfiguration>("Flask", RunConfigurationModule(project), factory), AbstractPythonRunConfigurationParams {

  private var workingDirectory: String? = null

  var isUseModuleSdk: Boolean = true

  val flaskOptions: FlaskRunServerOptions
    get() = options as FlaskRunServerOptions

  /** The form of the interpreter, environment and working directory fields; the editor copies it to and from this. */
  val commonOptionsFormData: PyCommonOptionsFormData
    get() = object : PyCommonOptionsFormData {
      override fun getProject(): Project = this@FlaskRunServerConfiguration.project
    }

  /**
   * The Flask apps declared in the target file (PATH targets) or module (PYTHON targets); none for custom targets or a
   * target that is not found.
   */
  val possibleApps: List<FlaskAppTarget>
    get() {
      val target = flaskOptions.target ?: return emptyList()
      val file = when (flaskOptions.targetType) {
        PyRunTargetVariant.PATH -> LocalFileSystem.getInstance().findFileByPath(target)
        PyRunTargetVariant.PYTHON -> project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it + "/" + target.replace('.', '/') + ".py") }
        PyRunTargetVariant.CUSTOM -> null
      } ?: return emptyList()
      val pyFile = PsiManager.getInstance(project).findFile(file) as? PyFile ?: return emptyList()
      return pyFile.getFlaskApps(TypeEvalContext.userInitiated(project, pyFile), sdk)
    }

  override fun getWorkingDirectory(): String? = workingDirectory

  override fun setWorkingDirectory(workingDirectory: String?) {
    this.workingDirectory = workingDirectory
  }

  /** Names the configuration after its target (and application), as the run list shows it. */
  fun setGeneratedName() {
    name = suggestedName()
  }

  fun suggestedName(): String {
    val target = flaskOptions.target?.let { if (flaskOptions.targetType == PyRunTargetVariant.PATH) it.substringAfterLast('/') else it }
    return listOfNotNull(target, flaskOptions.application?.takeIf { it.isNotEmpty() }).joinToString(":").ifEmpty { "Flask" }
  }

  override fun getConfigurationEditor(): SettingsEditor<FlaskRunServerConfiguration> = FlaskRunServerEditor(this)

  override fun checkConfiguration() {
    flaskOptions.checkValid()
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return object : PythonCommandLineState(this, environment) {
      override fun buildCommandLineParameters(commandLine: GeneralCommandLine) {
        val folder = workingDirectory?.takeIf { it.isNotEmpty() } ?: project.basePath
        commandLine.setWorkDirectory(folder)
        val sdk = sdk ?: throw ExecutionException("No Python interpreter")
        val workingDir = folder?.let { LocalFileSystem.getInstance().findFileByPath(it) }
        val app = workingDir?.let { flaskOptions.getFlaskAppContent(it, sdk) }
        val env = commandLine.environment
        env.putAll(envs)
        if (app != null) env["FLASK_APP"] = app
        flaskOptions.flaskEnv?.takeIf { it.isNotEmpty() }?.let { env["FLASK_ENV"] = it }
        env["FLASK_DEBUG"] = if (flaskOptions.flaskDebug) "1" else "0"
        val script = commandLine.parametersList.getParamsGroup(GROUP_SCRIPT)!!
        script.addParameters("-m", "flask", "run")
        flaskOptions.additionalOptions?.let { script.addParametersString(it) }
      }
    }
  }
}
