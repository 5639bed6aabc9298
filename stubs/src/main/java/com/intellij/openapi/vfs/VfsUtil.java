// Stand-in for the IDE host: helpers over virtual files.
package com.intellij.openapi.vfs;

import java.io.IOException;

public class VfsUtil extends VfsUtilCore {
  /** The file at the path relative to the base folder (an absolute path is taken as it is), or null. */
  /** A java.net.URL form ("file:/a/b") turned into the VFS form ("file:///a/b"). */
  public static String fixURLforIDEA(String url) {
    int idx = url.indexOf(":/");
    if (idx >= 0 && idx + 2 < url.length() && url.charAt(idx + 2) != '/') {
      url = url.substring(0, idx) + ":///" + url.substring(idx + 2);
    }
    return url;
  }

  public static VirtualFile findRelativeFile(String uri, VirtualFile base) {
    if (base != null && !new java.io.File(uri).isAbsolute()) return base.findFileByRelativePath(uri);
    return LocalFileSystem.getInstance().findFileByPath(uri);
  }

  /** Creates each missing folder of {@code relativePath} under {@code parent}. */
  public static VirtualFile createDirectoryIfMissing(VirtualFile parent, String relativePath) throws IOException {
    VirtualFile dir = parent;
    for (String name : relativePath.split("/")) {
      if (name.isEmpty()) continue;
      VirtualFile child = dir.findChild(name);
      dir = child != null ? child : dir.createChildDirectory(VfsUtil.class, name);
    }
    return dir;
  }

  /** Creates each missing folder of the absolute path. */
  public static VirtualFile createDirectoryIfMissing(String path) throws IOException {
    java.io.File dir = new java.io.File(path);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + path);
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
  }

  /** The local file a file: URL names; null for other URLs and for files that don't exist. */
  /** The local file at that path, or null; the files are read from the disk each time, so refresh changes nothing. */
  public static VirtualFile findFile(java.nio.file.Path path, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByPath(path.toString());
  }

  public static VirtualFile findFileByIoFile(java.io.File file, boolean refreshIfNeeded) {
    return findFile(file.toPath(), refreshIfNeeded);
  }

  public static VirtualFile findFileByURL(java.net.URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByIoFile(new java.io.File(url.toURI()));
    }
    catch (java.net.URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }

  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(new VirtualFile[0]);
  }

  public static String loadText(VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  /** The path of {@code file} relative to the folder {@code ancestor}, joined by {@code separator}; null when it is not under it. */
  public static String findRelativePath(VirtualFile ancestor, VirtualFile file, char separator) {
    java.nio.file.Path base = java.nio.file.Path.of(ancestor.getPath());
    java.nio.file.Path path = java.nio.file.Path.of(file.getPath());
    if (!path.startsWith(base)) return null;
    return base.relativize(path).toString().replace(java.io.File.separatorChar, separator);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
  }
}
