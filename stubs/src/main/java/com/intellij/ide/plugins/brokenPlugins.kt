// Stand-in for the IDE host: the list of plug-in versions known to be broken (none here).
package com.intellij.ide.plugins

fun isBrokenPlugin(descriptor: IdeaPluginDescriptor): Boolean = false
