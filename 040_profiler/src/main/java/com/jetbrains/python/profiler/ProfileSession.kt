package com.jetbrains.python.profiler

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import java.net.ServerSocket

// *** Everything that's needed for a profiler session ***
class ProfileSession(
    val project: Project,
    sdk: Sdk,
    executionResult: ExecutionResult,
    val serverSocket: ServerSocket
) {
    /**
     * Initializers run in declaration order, and the descriptor below needs profilerCommunication,
     * so keep this first.
     */
    val profilerCommunication = ProfilerCommunication(project, sdk, serverSocket, executionResult.processHandler)
    /**
     * Throws ClassCastException unless the execution console is a ConsoleView.
     */
    val contentDescriptor: RunContentDescriptor = buildProfileRunContentDescriptor(
        project, executionResult.executionConsole as ConsoleView, executionResult.processHandler, profilerCommunication
    )
}
