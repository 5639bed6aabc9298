// Stand-in for the IDE host: Kotlin helpers that run code under write access.
package com.intellij.openapi.application

fun <T> runWriteAction(action: () -> T): T = ApplicationManager.getApplication().runWriteAction(com.intellij.openapi.util.Computable<T> { action() })

/** Runs the action under write access on the UI thread. */
suspend fun <T> edtWriteAction(action: () -> T): T =
  kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.EDT) { runWriteAction(action) }
