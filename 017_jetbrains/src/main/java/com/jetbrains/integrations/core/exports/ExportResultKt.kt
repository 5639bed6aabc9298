/*
 * A result is ok only with no errors, no messages and no cancellation.
 */
package com.jetbrains.integrations.core.exports

public val ExportResult.isOk: Boolean get() = errors.isEmpty() && errorMessages.isEmpty() && !isCancelled
