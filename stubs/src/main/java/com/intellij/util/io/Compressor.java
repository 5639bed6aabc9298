// Stand-in for the IDE host: writing archives (a gzipped tar, written by Apache Commons Compress).
package com.intellij.util.io;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiPredicate;

public abstract class Compressor implements AutoCloseable {
  private BiPredicate<String, Path> myFilter;

  /** Only entries whose name (and file, null for added bytes) pass go into the archive. */
  public Compressor filter(BiPredicate<String, Path> filter) {
    myFilter = filter;
    return this;
  }

  public void addFile(String entryName, byte[] content) throws IOException {
    if (accepts(entryName, null)) writeEntry(entryName, content, null);
  }

  /** The folder's files and folders, under their paths relative to it. */
  public void addDirectory(File directory) throws IOException {
    addTree(directory.toPath(), directory.toPath());
  }

  private void addTree(Path root, Path dir) throws IOException {
    File[] children = dir.toFile().listFiles();
    if (children == null) return;
    for (File child : children) {
      String name = root.relativize(child.toPath()).toString().replace(File.separatorChar, '/');
      if (!accepts(name, child.toPath())) continue;
      if (child.isDirectory()) {
        writeEntry(name + "/", null, child.toPath());
        addTree(root, child.toPath());
      }
      else {
        writeEntry(name, null, child.toPath());
      }
    }
  }

  private boolean accepts(String entryName, Path path) {
    return myFilter == null || myFilter.test(entryName, path);
  }

  protected abstract void writeEntry(String name, byte[] content, Path file) throws IOException;

  @Override
  public abstract void close() throws IOException;

  public static class Tar extends Compressor {
    public enum Compression {NONE, GZIP}

    private final TarArchiveOutputStream myOut;

    public Tar(File file, Compression compression) throws IOException {
      OutputStream out = Files.newOutputStream(file.toPath());
      myOut = new TarArchiveOutputStream(compression == Compression.GZIP ? new GzipCompressorOutputStream(out) : out);
      myOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
    }

    @Override
    protected void writeEntry(String name, byte[] content, Path file) throws IOException {
      TarArchiveEntry entry = file != null ? new TarArchiveEntry(file.toFile(), name) : new TarArchiveEntry(name);
      if (content != null) entry.setSize(content.length);
      myOut.putArchiveEntry(entry);
      if (content != null) myOut.write(content);
      else if (!entry.isDirectory()) Files.copy(file, myOut);
      myOut.closeArchiveEntry();
    }

    @Override
    public void close() throws IOException {
      myOut.close();
    }
  }
}
