/*
 * Declares how a module's project is synchronized with a remote location, in a chosen direction,
 * with an availability check.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.module.Module
import java.util.function.Consumer

interface PyProjectSynchronizer {
    fun getDefaultRemotePath(): String?
    fun syncProject(module: Module, syncDirection: PySyncDirection, callback: Consumer<Boolean>?)
    fun checkSynchronizationAvailable(syncCheckStrategy: PySyncCheckStrategy): String?
}
