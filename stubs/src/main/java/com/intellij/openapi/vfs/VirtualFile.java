// Stand-in for the IDE host: a file or folder as the IDE sees it.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public abstract class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public static final String PROP_NAME = "name";

  public abstract String getName();

  public String getPresentableName() {
    return getName();
  }

  public abstract String getPath();

  public abstract boolean isDirectory();

  public boolean isCaseSensitive() {
    return true;
  }

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    throw new IOException("cannot create " + name + " in " + this);
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    throw new IOException("cannot create " + name + " in " + this);
  }

  public abstract byte[] contentsToByteArray() throws IOException;

  public void delete(Object requestor) throws IOException {
    throw new IOException("cannot delete " + this);
  }

  public void setBinaryContent(byte[] content) throws IOException {
    throw new IOException("cannot write " + this);
  }

  /** Renames the file in its file system. */
  public void rename(Object requestor, String newName) throws IOException {
    VirtualFileSystem fileSystem = getFileSystem();
    if (fileSystem == null) throw new IOException("cannot rename " + this);
    fileSystem.renameFile(requestor, this, newName);
  }

  public abstract long getLength();

  public Path toNioPath() {
    return null;
  }

  /** The file system the file belongs to (null: the local disk). */
  public VirtualFileSystem getFileSystem() {
    // Null here, while in the IDE every file has a file system.
    return null;
  }

  public boolean isInLocalFileSystem() {
    return toNioPath() != null;
  }

  public long getTimeStamp() {
    Path path = toNioPath();
    return path == null ? 0 : path.toFile().lastModified();
  }

  public long getModificationStamp() {
    // The same value as the disk timestamp, unlike the IDE, which keeps a separate counter that
    // rises on each change.
    return getTimeStamp();
  }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    refresh(asynchronous, recursive);
    if (postRunnable != null) postRunnable.run();
  }

  public final java.io.OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  /** Writes the file's content when the stream is closed. */
  public java.io.OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    return new java.io.ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        setBinaryContent(toByteArray());
      }
    };
  }

  public boolean exists() {
    return isValid();
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public String getUrl() {
    // Always the file protocol, whereas the IDE builds the URL from the protocol of the file's own
    // file system.
    return "file://" + getPath();
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
    return null;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public InputStream getInputStream() throws IOException {
    return new java.io.ByteArrayInputStream(contentsToByteArray());
  }

  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public boolean isWritable() {
    return true;
  }

  @Override
  public String toString() {
    return getPath();
  }

  public java.nio.charset.Charset getCharset() {
    return java.nio.charset.StandardCharsets.UTF_8;
  }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
}
