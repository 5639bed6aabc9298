// Stand-in for the IDE host: a file of an editor window to reopen.
package com.intellij.openapi.fileEditor.impl;

public class FileToOpen {
}
