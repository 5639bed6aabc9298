// Stand-in for commons-vfs 1 (outside library, a patched fork): FileSystem as served by 1.0, plus the fork's root URI.
package org.apache.commons.vfs;

import java.io.File;

public interface FileSystem {
  FileObject getRoot() throws FileSystemException;

  FileName getRootName();

  boolean hasCapability(Capability capability);

  FileObject getParentLayer() throws FileSystemException;

  Object getAttribute(String attrName) throws FileSystemException;

  void setAttribute(String attrName, Object value) throws FileSystemException;

  FileObject resolveFile(FileName name) throws FileSystemException;

  FileObject resolveFile(String name) throws FileSystemException;

  void addListener(FileObject file, FileListener listener);

  void removeListener(FileObject file, FileListener listener);

  void addJunction(String junctionPoint, FileObject targetFile) throws FileSystemException;

  void removeJunction(String junctionPoint) throws FileSystemException;

  File replicateFile(FileObject file, FileSelector selector) throws FileSystemException;

  FileSystemOptions getFileSystemOptions();

  FileSystemManager getFileSystemManager();

  double getLastModTimeAccuracy();

  /** The fork's member: the URI of this file system's root. */
  default String getRootURI() {
    return getRootName().getURI();
  }
}
