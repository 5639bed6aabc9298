package com.jetbrains.gateway.ssh.util

import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade

/**
 * The host's path written as [path] (one plain segment, as the shell printed it).
 */
fun ShellFacade.makeRemotePath(path: String): ShellArgument.RemotePath = makeRemotePath(ShellArgument.PlainText(path))
