package com.jetbrains.plugins.reactnative

import com.google.gson.JsonParser
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.util.NodePackage
import java.io.File

/** Shows a helper process (the app's build and launch beside a debug session) in a run tab of that title; its console. */
fun showHelperProcessRunContent(title: String, processHandler: ProcessHandler, environment: ExecutionEnvironment): ConsoleView {
  val console = ConsoleViewImpl(environment.project, true)
  console.attachToProcess(processHandler)
  RunContentManager.getInstance(environment.project)
    .showRunContent(environment.executor, RunContentDescriptor(console, processHandler, console.component, title))
  return console
}

/** The packager's page that runs the app's JavaScript in a browser for debugging. */
fun chromeDebugUrl(host: String, port: Int): String = "http://$host:$port/debugger-ui"

/** The script node runs for the package's CLI: its package.json's bin (the first one when it names several). */
fun NodePackage.reactNativePackageToNodeArgument(): String {
  val packageJson = File(systemDependentPath, "package.json")
  val bin = if (packageJson.isFile) JsonParser.parseString(packageJson.readText()).asJsonObject.get("bin") else null
  val script = when {
    bin == null || bin.isJsonNull -> return systemDependentPath
    bin.isJsonPrimitive -> bin.asString
    else -> bin.asJsonObject.entrySet().first().value.asString
  }
  return File(systemDependentPath, script).path
}
