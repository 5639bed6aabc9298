package com.jetbrains.rdserver

import kotlinx.coroutines.CoroutineScope

/**
 * Initial bind: binds the host to its model.
 */
private class BindWithModelAction(private val host: BackendFileStructureHost) {
  suspend operator fun invoke(scope: CoroutineScope) {
    host.bindWithModel()
  }
}
