/*
 * Defines an extension point that turns a remote Node.js interpreter's SDK data and run options
 * into a target environment request, optionally with a mapper between local and remote paths.
 * Implementations register under EP_NAME. createTargetEnvironmentRequest may return null or throw
 * ExecutionException, while getPathMapper yields null unless overridden.
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.util.PathMapper

import kotlin.jvm.JvmField

interface NodeRemoteInterpreterTargetEnvironmentFactory {
  @Throws(ExecutionException::class)
  fun createTargetEnvironmentRequest(
    remoteInterpreter: NodeJsRemoteInterpreter,
    project: Project,
    data: NodeJSRemoteSdkAdditionalData,
    options: NodeTargetRun.Options
  ): TargetEnvironmentRequest?

  fun getPathMapper(project: Project, data: NodeJSRemoteSdkAdditionalData): PathMapper? {
    return null
  }

  companion object {
    /**
     * JvmField exposes the extension point name as a plain static field to Java callers.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<NodeRemoteInterpreterTargetEnvironmentFactory> =
      ExtensionPointName("org.jetbrains.plugins.node-remote-interpreter.nodeRemoteInterpreterTargetEnvironmentFactory")
  }
}
