/*
 * Read-only outcome of an export: result text, failures and cancellation.
 */
package com.jetbrains.integrations.core.exports

public interface ExportResult {
    public val resultValue: String
    public val errors: List<Throwable>
    public val errorMessages: List<String>
    public val isCancelled: Boolean
}
