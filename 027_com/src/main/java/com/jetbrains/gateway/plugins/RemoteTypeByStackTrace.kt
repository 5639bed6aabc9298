package com.jetbrains.gateway.plugins

import com.intellij.ide.plugins.PluginManager

/**
 * The id of the plug-in whose code called, the caller of this function and [skipFrames] frames above it: the first frame of a class
 * that belongs to a plug-in other than the launcher core itself; null when none does.
 */
fun getRemoteTypeByStackTrace(skipFrames: Int): String? {
  val frames = Throwable().stackTrace.drop(1 + skipFrames)
  for (frame in frames) {
    val aClass = runCatching { Class.forName(frame.className, false, GatewayPluginsClassLoader.loader) }.getOrNull() ?: continue
    val plugin = PluginManager.getPluginByClass(aClass) ?: continue
    val id = plugin.pluginId.idString
    if (id != "com.jetbrains.gateway") return id
  }
  return null
}

private object GatewayPluginsClassLoader {
  val loader: ClassLoader = GatewayPluginsClassLoader::class.java.classLoader
}
