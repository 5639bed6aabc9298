/*
 * Records one daemon launch: the command run, its exit code and the captured output lines.
 * Equality and hashing compare all four fields by value, as a data class would.
 */
package com.jetbrains.daemon.client.main

import com.jetbrains.app.daemon.shared.DaemonExitCode

public class DaemonLaunchResult(
    public val command: String,
    public val exitCode: DaemonExitCode,
    public val stdout: List<String>,
    public val stderr: List<String>,
) {
    public override fun equals(other: Any?): Boolean = (this === other) || (
        other is DaemonLaunchResult &&
            (this.command == other.command) &&
            (this.exitCode == other.exitCode) &&
            (this.stdout == other.stdout) &&
            (this.stderr == other.stderr)
        )

    public override fun hashCode(): Int {
        var result: Int = command.hashCode()
        // Folds each field with the usual 31 multiplier over the same fields equals checks, so
        // equal results hash alike.
        result = (31 * result) + exitCode.hashCode()
        result = (31 * result) + stdout.hashCode()
        result = (31 * result) + stderr.hashCode()
        return result
    }
}
