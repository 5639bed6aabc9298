package com.jetbrains.plugins.reactnative

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.StandardFileSystems

private const val DEBUGGER_ENV_VARIABLE: String = "REACT_DEBUGGER"

val PROCESS_RUNNER_FACTORY: Key<ProcessRunnerFactory> = Key.create("process.runner.factory")

/**
 * The working directory is resolved to a local virtual file before the project's packager service
 * is asked for a packager started there.
 */
fun findStartedPackager(configuration: ReactNativeRunConfiguration): PackagerState? {
    val packagerService = configuration.project.getService(ReactNativePackager::class.java)
    return packagerService.findStartedPackager(StandardFileSystems.local().findFileByPath(configuration.effectiveWorkingDirectory))
}
