// Stand-in for the IDE host: helpers over virtual files.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
  /** The path of a URL: what follows its "protocol://". */
  public static String urlToPath(String url) {
    if (url == null) return null;
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  /** Walks the file and everything below it, depth first, until the processor returns false. */
  public static boolean processFilesRecursively(VirtualFile root, com.intellij.util.Processor<VirtualFile> processor) {
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    String a = ancestor.getPath(), f = file.getPath();
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    String a = ancestor.getAbsolutePath(), f = file.getAbsolutePath();
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith(File.separator) ? a : a + File.separator);
  }

  /** The path of the file relative to the ancestor folder, or null when it is not inside it. */
  public static String getRelativeLocation(VirtualFile file, VirtualFile ancestor) {
    String path = file.getPath(), root = ancestor.getPath();
    if (path.equals(root)) return "";
    return path.startsWith(root.endsWith("/") ? root : root + "/") ? path.substring(root.length() + (root.endsWith("/") ? 0 : 1)) : null;
  }

  /** The stream, writing a byte order mark first where the file's charset needs one (UTF-8 here: none). */
  public static java.io.OutputStream outputStreamAddingBOM(java.io.OutputStream stream, VirtualFile file) {
    return stream;
  }

  /** The path of the file below the ancestor with that separator, null when it is not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    String relative = file.getPath().substring(ancestor.getPath().length());
    if (relative.startsWith("/")) relative = relative.substring(1);
    return relative.replace('/', separator);
  }

  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static String loadText(VirtualFile file) throws java.io.IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }
}
