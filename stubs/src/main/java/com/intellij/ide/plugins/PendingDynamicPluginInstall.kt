// Stand-in for the IDE host: an installed plug-in waiting to be loaded without a restart (destructured by callers).
package com.intellij.ide.plugins

import java.nio.file.Path

data class PendingDynamicPluginInstall(val file: Path, val pluginDescriptor: IdeaPluginDescriptor)
