package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import java.nio.charset.Charset

/**
 * The SSH terminal of a project: the credentials it connects with and the charset of its console
 * (the SSH console options' encoding).
 */
open class SshTerminalCachingRunner(val project: Project, val credentials: RemoteCredentials, val charset: Charset)
