/*
 * Suspending contract for extracting the daemon into a target path.
 */
package com.jetbrains.daemon.client.main

import java.nio.file.Path

public interface DaemonExtractor {
    public suspend fun extractTo(target: Path)
}
