// Stand-in for the IDE host: a command the IDE runs instead of opening its frame (registered as com.intellij.appStarter).
package com.intellij.openapi.application

abstract class ModernApplicationStarter {
  abstract suspend fun start(args: List<String>)
}
