// Stand-in for the IDE host: a file of the persistent file systems.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class NewVirtualFile extends VirtualFile {
}
