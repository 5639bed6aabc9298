package com.jetbrains.rdserver.document

import com.intellij.openapi.application.ApplicationManager

/**
 * Whether a client's save or sync request may go on here: not once the application is disposed.
 */
internal fun canSyncOrSave(): Boolean = !ApplicationManager.getApplication().isDisposed
