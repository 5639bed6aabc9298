// Stand-in for the IDE host: marks a writer allowed to write large files.
package com.intellij.openapi.vfs;

public interface LargeFileWriteRequestor {
}
