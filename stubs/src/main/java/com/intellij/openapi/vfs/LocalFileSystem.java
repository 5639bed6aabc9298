// Stand-in for the IDE host: files of the local disk as virtual files.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Serves disk files straight from java.nio with no cached file tree, so every lookup sees the disk
 * as it is now and refresh has nothing to do, unlike the IDE, whose virtual file system keeps a
 * snapshot that refresh brings up to date.
 */
public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  @Override
  public String getProtocol() {
    return "file";
  }

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  private final java.util.List<VirtualFileListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public void addVirtualFileListener(VirtualFileListener listener) {
    myListeners.add(listener);
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  /** Tells the listeners that a file's contents were saved. */
  public void fireContentsChanged(VirtualFile file, boolean fromSave) {
    for (VirtualFileListener listener : myListeners) listener.contentsChanged(new VirtualFileEvent(null, file, file.getParent(), fromSave, !fromSave));
  }

  /** The file system's root folder. */
  public VirtualFile getRoot() {
    return findFileByPath("/");
  }

  public VirtualFile findFileByPath(String path) {
    Path nio = Path.of(path).toAbsolutePath().normalize();
    // A new LocalFile object comes back on each call, where the IDE hands out one cached instance
    // per file; equals compares paths, but == between two lookups of the same file is false here.
    return Files.exists(nio) ? new LocalFile(nio) : null;
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByPath(file.getPath());
  }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByPath(file.getPath());
  }

  /** The files are read from the disk each time, so there is nothing to refresh. */
  public void refresh(boolean asynchronous) {
  }

  public VirtualFile findFileByNioFile(Path file) {
    return findFileByPath(file.toString());
  }

  private static final class LocalFile extends com.intellij.openapi.vfs.newvfs.NewVirtualFile {
    private final Path myPath;

    LocalFile(Path path) {
      myPath = path;
    }

    @Override public String getName() { return myPath.getFileName() == null ? myPath.toString() : myPath.getFileName().toString(); }
    @Override public String getPath() { return myPath.toString().replace(File.separatorChar, '/'); }
    @Override public boolean isDirectory() { return Files.isDirectory(myPath); }
    @Override public boolean isValid() { return Files.exists(myPath); }
    @Override public long getLength() { return myPath.toFile().length(); }
    @Override public Path toNioPath() { return myPath; }
    @Override public VirtualFileSystem getFileSystem() { return getInstance(); }

    @Override
    public VirtualFile getParent() {
      return myPath.getParent() == null ? null : new LocalFile(myPath.getParent());
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> children = Files.list(myPath)) {
        return children.sorted().map(LocalFile::new).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public VirtualFile createChildData(Object requestor, String name) throws IOException {
      // Writes to the disk only: no listener hears of creating, deleting or writing files here,
      // while the IDE sends file system events for each of them.
      return new LocalFile(Files.createFile(myPath.resolve(name)));
    }

    @Override
    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
      return new LocalFile(Files.createDirectory(myPath.resolve(name)));
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myPath);
    }

    /** Deletes the file, or the folder with everything in it. */
    @Override
    public void delete(Object requestor) throws IOException {
      try (Stream<Path> all = Files.walk(myPath)) {
        for (Path path : all.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(path);
      }
    }

    @Override
    public void setBinaryContent(byte[] content) throws IOException {
      Files.write(myPath, content);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LocalFile && ((LocalFile)o).myPath.equals(myPath);
    }

    @Override
    public int hashCode() {
      return myPath.hashCode();
    }
  }
}
