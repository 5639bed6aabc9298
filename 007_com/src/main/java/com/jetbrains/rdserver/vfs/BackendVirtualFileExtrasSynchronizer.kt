/*
 * Provides a module-internal logger registered under the BackendVirtualFileSystemHost class.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger = Logger.getInstance(BackendVirtualFileSystemHost::class.java)
