// Stand-in for commons-vfs 1 (outside library, a patched fork): FileObject as served by 1.0, plus the fork's symbolic-link query.
package org.apache.commons.vfs;

import org.apache.commons.vfs.operations.FileOperations;

import java.net.URL;
import java.util.List;

public interface FileObject {
  FileName getName();

  URL getURL() throws FileSystemException;

  boolean exists() throws FileSystemException;

  boolean isHidden() throws FileSystemException;

  boolean isReadable() throws FileSystemException;

  boolean isWriteable() throws FileSystemException;

  FileType getType() throws FileSystemException;

  FileObject getParent() throws FileSystemException;

  FileSystem getFileSystem();

  FileObject[] getChildren() throws FileSystemException;

  FileObject getChild(String name) throws FileSystemException;

  FileObject resolveFile(String name, NameScope scope) throws FileSystemException;

  FileObject resolveFile(String path) throws FileSystemException;

  FileObject[] findFiles(FileSelector selector) throws FileSystemException;

  void findFiles(FileSelector selector, boolean depthwise, List selected) throws FileSystemException;

  boolean delete() throws FileSystemException;

  int delete(FileSelector selector) throws FileSystemException;

  void createFolder() throws FileSystemException;

  void createFile() throws FileSystemException;

  void copyFrom(FileObject srcFile, FileSelector selector) throws FileSystemException;

  void moveTo(FileObject destFile) throws FileSystemException;

  boolean canRenameTo(FileObject newfile);

  FileContent getContent() throws FileSystemException;

  void close() throws FileSystemException;

  void refresh() throws FileSystemException;

  boolean isAttached();

  boolean isContentOpen();

  FileOperations getFileOperations() throws FileSystemException;

  /** The fork's query; the served providers do not tell links apart. */
  default boolean isSymbolicLink() throws FileSystemException {
    return false;
  }

  /** The fork's member: the folder a connection starts in (its login folder). */
  default String getCurrentDir() throws FileSystemException {
    return getName().getPath();
  }

  /** The fork's member: the Unix permissions; the served providers give none (0). */
  default int getPermissions() throws FileSystemException {
    return 0;
  }
}
