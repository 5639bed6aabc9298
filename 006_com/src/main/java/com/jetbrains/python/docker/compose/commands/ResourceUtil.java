/*
 * Walks the bundled resources under a base folder and reports each directory and file to a
 * Callback, with its path relative to that folder and starting with a slash. When the given class
 * was loaded from a jar, it enumerates the jar's entries; otherwise it walks the folder on the
 * file system. Each file callback gets an open stream that is closed as soon as the callback
 * returns, so the callback must read it before returning.
 */
package com.jetbrains.python.docker.compose.commands;

import com.intellij.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jetbrains.annotations.NotNull;

/**
 * Bundled resources browse utils.
 */
public class ResourceUtil {
  private static final String JAR_FILE_SEPARATOR = "/";

  private ResourceUtil() {
    // Prevent this class from instantiation.
    super();
  }

  /**
   * Paths begin with a slash; for example, with base docker-compose, the resource
   * docker-compose/bin/x is reported as /bin/x.
   */
  public interface Callback {
    void handleDirectory(@NotNull final String resourcePathname) throws IOException;

    void handleFile(@NotNull final String resourcePathname, @NotNull final InputStream inputStream, final long size) throws IOException;
  }

  /**
   * Traverse the bundled classpath resources under {@code basepath}, reporting each directory and file to the callback.
   */
  public static void traverseResources(@NotNull final Class<?> context,
                                       @NotNull final String basepath,
                                       @NotNull final Callback callback) throws IOException {
    // This path is a jar file when the class came from a jar and a class directory otherwise,
    // which isFile tells apart.
    final File jarFile = new File(PathUtil.getJarPathForClass(context));

    if (jarFile.isFile()) { // Run from jar
      try (final JarFile jar = new JarFile(jarFile)) {
        final Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
          final JarEntry jarEntry = entries.nextElement();
          final String pathname = jarEntry.getName();
          // The prefix includes the separator, so a sibling such as docker-composeX is skipped,
          // and the base entry itself leaves an empty remainder, which is skipped next.
          if (pathname.startsWith(basepath + JAR_FILE_SEPARATOR)) {
            final String resourcePathname = pathname.substring((basepath + JAR_FILE_SEPARATOR).length());
            if (resourcePathname.isEmpty()) {
              continue;
            }

            // Entries arrive in jar order, so a file can be reported before the directory that
            // holds it.
            if (!jarEntry.isDirectory()) {
              try (final InputStream inputStream = jar.getInputStream(jarEntry)) {
                callback.handleFile(JAR_FILE_SEPARATOR + resourcePathname, inputStream, jarEntry.getSize());
              }
            } else { // directory
              callback.handleDirectory(JAR_FILE_SEPARATOR + resourcePathname);
            }
          }
        }
      }
    }
    else {
      // The base folder is looked up as an absolute classpath resource; if it is missing, the
      // result is null and nothing is reported.
      final URL url = DockerComposeImageManager.class.getResource(JAR_FILE_SEPARATOR + basepath);
      if (url != null) {
        try {
          final File f = new File(url.toURI());
          traverseFilesRecursive(callback, f, "");
        }
        catch (URISyntaxException e) {
          // nop
        }
      }
    }
  }

  private static void traverseFilesRecursive(@NotNull final Callback callback, @NotNull final File file,
                                             @NotNull final String pathname) throws IOException {
    // The starting folder has an empty path and is not reported. Each child's path is the parent's
    // path plus "/" plus its name; for example, "" with bin gives /bin.
    if (file.isDirectory()) {
      if (!pathname.isEmpty()) {
        callback.handleDirectory(pathname);
      }
      // listFiles returns null when the folder cannot be read, which skips it; the order of its
      // children is not fixed.
      final File[] files = file.listFiles();
      if (files != null) {
        for (File f : files) {
          traverseFilesRecursive(callback, f, pathname + "/" + f.getName());
        }
      }
    }
    else {
      // The file length on disk is passed as the entry size, so the tar header matches the bytes
      // copied.
      try (final InputStream inputStream = new FileInputStream(file)) {
        callback.handleFile(pathname, inputStream, file.length());
      }
    }
  }
}
