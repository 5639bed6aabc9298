// Stand-in for the IDE host: marks a writer that writes files safely (through a temporary file).
package com.intellij.openapi.vfs;

public interface SafeWriteRequestor {
}
