// Stand-in for the IDE host: a directory-diff item over a file of the IDE's virtual file system.
package com.intellij.ide.diff;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.Charset;

public class VirtualFileDiffElement extends DiffElement<VirtualFile> {
  private final VirtualFile myFile;

  public VirtualFileDiffElement(@NotNull VirtualFile file) {
    myFile = file;
  }

  public String getPath() {
    return myFile.getPath();
  }

  @NotNull
  public String getName() {
    return myFile.getName();
  }

  public long getSize() {
    checkValid();
    return myFile.getLength();
  }

  public long getTimeStamp() {
    checkValid();
    return myFile.getTimeStamp();
  }

  public FileType getFileType() {
    return myFile.getFileType();
  }

  public boolean isContainer() {
    return myFile.isDirectory();
  }

  public VirtualFileDiffElement[] getChildren() throws IOException {
    VirtualFile[] children = myFile.getChildren();
    VirtualFileDiffElement[] result = new VirtualFileDiffElement[children.length];
    for (int i = 0; i < children.length; i++) result[i] = new VirtualFileDiffElement(children[i]);
    return result;
  }

  public byte[] getContent() throws IOException {
    checkValid();
    return myFile.contentsToByteArray();
  }

  public VirtualFile getValue() {
    return myFile;
  }

  public Charset getCharset() {
    return myFile.getCharset();
  }

  /**
   * Copies nothing and returns null in this stub, whereas the IDE's element copies the file into
   * the container.
   */
  public VirtualFileDiffElement copyTo(DiffElement container, String path) {
    return null;
  }

  private void checkValid() {
    if (!myFile.isValid()) throw new InvalidVirtualFileAccessException(myFile);
  }
}
