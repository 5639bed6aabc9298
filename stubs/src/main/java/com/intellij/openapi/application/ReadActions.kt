// Stand-in for the IDE host: Kotlin helpers that run code under read access.
package com.intellij.openapi.application

fun <T> runReadActionBlocking(action: () -> T): T = ReadAction.compute<T, RuntimeException> { action() }

fun <T> runReadAction(action: () -> T): T = ReadAction.compute<T, RuntimeException> { action() }

/** Runs the action under read access. */
suspend fun <T> readAction(action: () -> T): T = runReadActionBlocking(action)

/** Runs the action under read access once the project's indexes are ready (the host's are always ready). */
suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = readAction(action)

/** Runs the action where it may read the model and ask to write (here: at once, on the calling thread). */
suspend fun <T> writeIntentReadAction(action: () -> T): T = action()
