// Stand-in for the IDE host: the in-memory file system of tests.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class TempFileSystem extends VirtualFileSystem {
}
