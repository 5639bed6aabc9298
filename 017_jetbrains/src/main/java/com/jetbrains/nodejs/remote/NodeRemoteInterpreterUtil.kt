/*
 * Resolves the remote SDK data behind a Node.js interpreter and builds the path mapper used
 * between local and remote paths. The data can be reached from an interpreter reference or from an
 * interpreter object. Both lookups return null when no remote interpreter applies and let
 * ExecutionException from the manager reach the caller. findPathMapper merges the mappings stored
 * for the server with those supplied by the mapping providers.
 */
@file:JvmName("NodeRemoteInterpreterUtil")
@file:JvmMultifileClass

package com.jetbrains.nodejs.remote

import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteInterpreterManager
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType
import com.intellij.openapi.project.Project
import com.intellij.remote.PathMappingProvider
import com.intellij.remote.RemoteMappingsManager
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings

@Throws(ExecutionException::class)
fun findRemoteSdkAdditionalData(project: Project,
                                interpreterRef: NodeJsInterpreterRef): NodeJSRemoteSdkAdditionalData? {
  // The reference is dereferenced against the project before its name is taken. A name unknown to
  // the remote interpreter type yields null rather than an error.
  val interpreterRefName = interpreterRef.dereferenceIfProject(project).referenceName
  val interpreter = NodeJsRemoteInterpreterType.getInstance().findByReferenceName(interpreterRefName) ?: return null
  return NodeJSRemoteInterpreterManager.getInstance()!!.getRemoteSdkAdditionalData(project, interpreter)
}

@Throws(ExecutionException::class)
fun findRemoteSdkAdditionalData(project: Project, interpreter: NodeJsInterpreter?): NodeJSRemoteSdkAdditionalData? {
  // Any interpreter that is not remote, null included, gives null without calling the manager.
  return if (interpreter !is NodeJsRemoteInterpreter) null else NodeJSRemoteInterpreterManager.getInstance()!!.getRemoteSdkAdditionalData(project, interpreter)
}

// Combines the server's configured mappings with those of every suitable mapping provider.
fun findPathMapper(project: Project, data :NodeJSRemoteSdkAdditionalData): PathMapper {
  // Server mappings are added before provider mappings, so they come first in the result. When no
  // entry exists for the server, only provider mappings are collected. The stored entry is looked
  // up under the "NodeJS" key and the credentials id.
  val pathMapper = PathMappingSettings()
  val serverPathMapper = RemoteMappingsManager.getInstance(project).getForServer("NodeJS", data.connectionCredentials().id)
  if (serverPathMapper != null) {
    pathMapper.addAll(serverPathMapper.settings)
  }
  for (mappingProvider in PathMappingProvider.getSuitableMappingProviders(data as RemoteSdkAdditionalData)) {
    pathMapper.addAll(mappingProvider.getPathMappingSettings(project, data).pathMappings)
  }
  return pathMapper
}
