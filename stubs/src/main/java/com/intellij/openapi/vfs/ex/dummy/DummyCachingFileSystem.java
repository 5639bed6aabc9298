// Stand-in for the IDE host: a file system of files made on demand from their paths, kept until the cache is cleared.
package com.intellij.openapi.vfs.ex.dummy;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DummyCachingFileSystem<T extends VirtualFile> extends VirtualFileSystem {
  private final String myProtocol;
  private final Map<String, Optional<T>> myCache = new ConcurrentHashMap<>();

  protected DummyCachingFileSystem(String protocol) {
    myProtocol = protocol;
  }

  @Override
  public String getProtocol() {
    return myProtocol;
  }

  /** Makes the file of that path, or null when there is none. */
  protected abstract T findFileByPathInner(String path);

  /** The cached file of that path; made by findFileByPathInner the first time. */
  @Override
  public T findFileByPath(String path) {
    return myCache.computeIfAbsent(path, p -> Optional.ofNullable(findFileByPathInner(p))).orElse(null);
  }

  public void clearCache() {
    myCache.clear();
  }

  public void deleteFile(Object requestor, VirtualFile vFile) throws java.io.IOException {
  }

  protected void fireBeforeContentsChange(Object requestor, VirtualFile file) {
  }

  protected void fireContentsChanged(Object requestor, VirtualFile file, long oldModificationStamp) {
  }

  protected void fireFileCreated(Object requestor, VirtualFile file) {
  }

  protected void fireFileDeleted(Object requestor, VirtualFile file, String fileName, VirtualFile parent) {
  }
}
