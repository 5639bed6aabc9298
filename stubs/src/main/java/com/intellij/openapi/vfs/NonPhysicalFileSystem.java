// Stand-in for the IDE host: marks a file system whose files are not on disk.
package com.intellij.openapi.vfs;

public interface NonPhysicalFileSystem {
}
