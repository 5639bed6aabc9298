// Stand-in for the IDE host: finds virtual files by URL
package com.intellij.openapi.vfs;

public class VirtualFileManager {
}
