// Stand-in for the IDE host: a VirtualFileListener with empty methods.
package com.intellij.openapi.vfs;

public abstract class VirtualFileAdapter implements VirtualFileListener {
}
