// Stand-in for the IDE host: marks a virtual file that has no content to load.
package com.intellij.openapi.vfs;

public interface VirtualFileWithoutContent {
}
