// Stand-in for the IDE host: file helpers.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Files;

public class FileUtil extends FileUtilRt {
  /** Whether ancestor is a folder above file (or file itself, unless strict). */
  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    String a = toSystemIndependentName(ancestor);
    String f = toSystemIndependentName(file);
    while (a.endsWith("/") && a.length() > 1) a = a.substring(0, a.length() - 1);
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static String loadTextAndClose(InputStream stream) throws IOException {
    if (stream == null) throw new IOException("no stream");
    try (stream) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static String loadTextAndClose(java.io.Reader reader) throws IOException {
    if (reader == null) throw new IOException("no reader");
    try (reader) {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      for (int n; (n = reader.read(buffer)) != -1; ) text.append(buffer, 0, n);
      return text.toString();
    }
  }

  /** Up to length characters of the reader (fewer when it ends first). */
  public static char[] loadText(java.io.Reader reader, int length) throws IOException {
    char[] chars = new char[length];
    int count = 0;
    for (int n; count < length && (n = reader.read(chars, count, length - count)) != -1; ) count += n;
    return count == length ? chars : java.util.Arrays.copyOf(chars, count);
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    Path a = ancestor.toPath().toAbsolutePath().normalize();
    Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  public static String getRelativePath(File base, File file) {
    return base.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize()).toString();
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    return File.createTempFile(prefix, suffix);
  }

  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  /** Makes the folder and its missing parents; true when it exists afterwards. */
  public static boolean createDirectory(File path) {
    return path.isDirectory() || path.mkdirs();
  }

  /** Deletes the file or the folder with all it holds; true when nothing is left. */
  public static boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) for (File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  /** Copies what the folder holds (not the folder itself) into another folder. */
  public static void copyDirContent(File fromDir, File toDir) throws IOException {
    File[] children = fromDir.listFiles();
    if (children == null) throw new IOException("Cannot read " + fromDir);
    for (File child : children) {
      File target = new File(toDir, child.getName());
      if (child.isDirectory()) {
        createDirectory(target);
        copyDirContent(child, target);
      }
      else {
        Files.copy(child.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** The first of prefix+suffix, prefix+"1"+suffix, ... that does not exist in the folder. */
  public static File findSequentNonexistentFile(File parentFolder, String filePrefix, String extension) {
    String suffix = extension.isEmpty() ? "" : "." + extension;
    File file = new File(parentFolder, filePrefix + suffix);
    for (int i = 1; file.exists(); i++) file = new File(parentFolder, filePrefix + i + suffix);
    return file;
  }

  public static void rename(File source, File target) throws IOException {
    if (!source.renameTo(target)) throw new IOException("Cannot rename " + source + " to " + target);
  }

  /** Moves the folder's content into the target folder and deletes the folder. */
  public static boolean moveDirWithContent(File fromDir, File toDir) {
    File[] children = fromDir.listFiles();
    if (children == null) return false;
    toDir.mkdirs();
    for (File child : children) {
      if (!child.renameTo(new File(toDir, child.getName()))) return false;
    }
    return fromDir.delete();
  }

  public static String join(String... parts) {
    return String.join(File.separator, parts);
  }

  /** The path of {@code path} below {@code base}, or null when it is not below it. */
  public static String getRelativePath(String base, String path, char separator) {
    // A path outside base gives null here, where the IDE's helper builds a relative path that
    // climbs with ".." parts.
    String prefix = base.endsWith(String.valueOf(separator)) ? base : base + separator;
    if (path.equals(base)) return ".";
    return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
  }

  public static File createTempDirectory(File dir, String prefix, String suffix, boolean deleteOnExit) throws IOException {
    // The suffix is joined to the prefix, so the random part ends the folder's name; the IDE's
    // helper puts the suffix after the random part.
    File directory = java.nio.file.Files.createTempDirectory(dir.toPath(), prefix + suffix).toFile();
    if (deleteOnExit) directory.deleteOnExit();
    return directory;
  }

  public static File createTempFile(File dir, String prefix, String suffix, boolean deleteOnExit) throws IOException {
    dir.mkdirs();
    File file = File.createTempFile(prefix, suffix, dir);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }
}
