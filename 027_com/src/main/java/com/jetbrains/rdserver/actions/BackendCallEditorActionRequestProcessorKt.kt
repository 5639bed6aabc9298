/*
 * Shared logger for request tracing and handler failure reports.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger = Logger.getInstance(BackendCallEditorActionRequestProcessor::class.java)
