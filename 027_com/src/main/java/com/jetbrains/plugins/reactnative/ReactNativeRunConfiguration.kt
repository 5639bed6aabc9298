package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import org.jdom.Element

/**
 * A React Native run: builds and launches the app on [platform] through the react-native CLI (when [buildAndLaunch]),
 * and debugs its JavaScript through the packager at [packagerHost]:[packagerPort]. [ReactNativeProgramRunner] does the
 * work; the state only lets the run start.
 */
class ReactNativeRunConfiguration(project: Project, factory: ConfigurationFactory, name: String?) : RunConfigurationBase(project, factory, name) {
  var nodePath: NodeJsInterpreterRef = NodeJsInterpreterRef.createProjectRef()
  var reactNativePackage: NodePackage? = null
  var buildAndLaunch: Boolean = true
  var isHermesEngine: Boolean = false
  var platform: ReactNativePlatform = ReactNativePlatform.ANDROID
  var runArguments: String = ""
  var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT
  var packagerHost: String = "localhost"
  var packagerPort: Int = 8081
  private var workingDirectory: String = ""
  private var browserId: String? = null

  /** The folder the CLI runs in: the one set, else the one found ([findWorkingDirectory]). */
  val effectiveWorkingDirectory: String
    get() = findEffectiveWorkingDirectory(workingDirectory, project)

  /** The browser that debugs the app's JavaScript (null: the default one). */
  val browser: WebBrowser?
    get() = browserId?.let { WebBrowserManager.getInstance().findBrowserById(it) }

  fun setWorkingDirectory(directory: String?) {
    workingDirectory = directory.orEmpty()
  }

  fun setBrowserId(id: String?) {
    browserId = id
  }

  /** The folder found for the project: its base folder. */
  fun findWorkingDirectory(): String = findEffectiveWorkingDirectory(null, project)

  override fun getConfigurationEditor(): SettingsEditor<ReactNativeRunConfiguration> = ReactNativeConfigurationEditor(project)

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    RunProfileState { _, _ -> null }

  override fun readExternal(element: Element) {
    nodePath = NodeJsInterpreterRef.create(JDOMExternalizerUtil.readField(element, "node-interpreter") ?: NodeJsInterpreterRef.createProjectRef().referenceName)
    reactNativePackage = JDOMExternalizerUtil.readField(element, "react-native-package")?.let { NodePackage(it) }
    buildAndLaunch = JDOMExternalizerUtil.readField(element, "build-and-launch")?.toBoolean() ?: true
    isHermesEngine = JDOMExternalizerUtil.readField(element, "hermes-engine").toBoolean()
    platform = JDOMExternalizerUtil.readField(element, "platform")?.let { ReactNativePlatform.valueOf(it) } ?: ReactNativePlatform.ANDROID
    runArguments = JDOMExternalizerUtil.readField(element, "run-arguments").orEmpty()
    workingDirectory = JDOMExternalizerUtil.readField(element, "working-directory").orEmpty()
    browserId = JDOMExternalizerUtil.readField(element, "browser")
    packagerHost = JDOMExternalizerUtil.readField(element, "packager-host") ?: "localhost"
    packagerPort = JDOMExternalizerUtil.readField(element, "packager-port")?.toInt() ?: 8081
    val envs = element.getChild("envs")?.getChildren("env").orEmpty().map { it as Element }.associate { it.getAttributeValue("name") to it.getAttributeValue("value") }
    envData = EnvironmentVariablesData.create(envs, element.getChild("envs")?.getAttributeValue("pass-parent")?.toBoolean() ?: true)
  }
}

/** The folder set, or when none is, the project's base folder. */
fun findEffectiveWorkingDirectory(workingDirectory: String?, project: Project): String =
  workingDirectory?.takeIf { it.isNotBlank() } ?: project.basePath.orEmpty()
