// Stand-in for the IDE host: a diff side showing a file.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public class FileContent extends DiffContent {
  private final VirtualFile myFile;

  public FileContent(Project project, VirtualFile file) {
    myFile = file;
  }

  public byte[] getBytes() throws IOException {
    return myFile.contentsToByteArray();
  }
}
