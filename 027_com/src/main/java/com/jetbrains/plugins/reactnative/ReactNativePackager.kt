package com.jetbrains.plugins.reactnative

import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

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

/** Makes the process runners of a packager start (the key's value type). */
interface ProcessRunnerFactory

/** The project's packagers started by folder; a run in that folder waits for its packager and watches its output. */
@Service(Service.Level.PROJECT)
class ReactNativePackager {
    private val started = ConcurrentHashMap<VirtualFile, PackagerState>()

    /** The packager started in the folder that still runs; null when none is (or no folder). */
    fun findStartedPackager(directory: VirtualFile?): PackagerState? =
        directory?.let { started[it] }?.takeUnless { it.process.isProcessTerminated }
}
