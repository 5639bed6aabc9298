package com.jetbrains.app.ssh

import java.io.InputStream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Represents a process execution within an SSH connection.
 */
interface SshProcess {
    /**
     * Unique identifier for this process.
     */
    val id: String

    /**
     * Command that was executed by this process.
     */
    val command: Array<String>

    /**
     * Checks if process has finished execution.
     *
     * @return true if process has completed, false if still running
     */
    fun isFinished(): Boolean

    /**
     * Asynchronously waits for the process to finish.
     *
     * @return Exit code of the process
     */
    suspend fun awaitFinished(): Int?

    /**
     * Provides input to the process from the caller.
     */
    fun consumeInput(input: InputStream)

    /**
     * Provides input to the process from the caller.
     */
    fun consumeInput(array: ByteArray)

    /**
     * Closes the input stream of the process.
     */
    suspend fun closeInput()

    /**
     * Gets the process's standard output as a byte stream.
     *
     * @return The output Flow, or null if output is unavailable
     */
    suspend fun getByteOutput(): Flow<ByteArray>?

    /**
     * Gets the process's standard output as a text stream.
     *
     * @return The output Flow, or null if output is unavailable
     */
    suspend fun getOutput(): Flow<String>?

    /**
     * Gets the process's standard error output as a text stream.
     *
     * @return The output Flow, or null if output is unavailable
     */
    suspend fun getErrorOutput(): Flow<String>?

    /**
     * Terminates the process, optionally forcefully.
     *
     * @param forcefully If true, the process is terminated forcefully
     */
    fun close(forcefully: Boolean)

    /**
     * Port number where SOCKS proxy is listening.
     *
     * @return Port number if available, null otherwise
     */
    val dynamicForwardingPort: Int?

    /**
     * Contains SSH errors reported by the process (e.g., authentication failures,
     * connection issues). This list may be updated while the process runs.
     */
    val errors: StateFlow<List<SshError>>

    /**
     * Returns the errors reported by the process.
     *
     * The default implementation returns the current value of [errors].
     *
     * @return List of errors reported by the process, empty if none occurred
     */
    suspend fun awaitErrors(): List<SshError> {
        // Returns the snapshot at call time and never suspends, so errors reported after this call
        // are not included. Implementations can override this to wait for more errors before
        // returning.
        return errors.value
    }
}
