package com.jetbrains.app.ssh

/**
 * An established SSH connection that runs commands on the remote host.
 */
interface SshConnection {
    /**
     * Runs [command] on the remote host; the returned process streams its input and output.
     */
    suspend fun executeCommand(
        command: Array<out String>,
        redirectStderrToStdout: Boolean,
        allocateDynamicProxy: Boolean,
        allocatePty: Boolean,
    ): SshProcess
}
