package com.jetbrains.plugins.reactnative

import com.intellij.execution.process.ProcessHandler
import java.util.concurrent.CompletableFuture

/** A packager started in a folder: its process, and a future completed once it serves bundles. */
class PackagerState(val process: ProcessHandler, val ready: CompletableFuture<Unit>)
