// Stand-in for the IDE host: told when pointed-to files appear or vanish (nothing tells it here).
package com.intellij.openapi.vfs.pointers;

public interface VirtualFilePointerListener {
}
