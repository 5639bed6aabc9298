// Stand-in for the IDE host: unpacks a zip archive.
package com.intellij.util.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {
  /** Unpacks the archive's entries that the filter accepts (given the entry's folder and name) below the folder. */
  public static void extract(File archive, File outputDir, FilenameFilter filter) throws IOException {
    try (ZipFile zip = new ZipFile(archive)) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File file = new File(outputDir, entry.getName());
        if (!file.toPath().normalize().startsWith(outputDir.toPath().normalize())) throw new IOException("Entry outside the folder: " + entry);
        if (filter != null && !filter.accept(file.getParentFile(), file.getName())) continue;
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        file.getParentFile().mkdirs();
        try (InputStream stream = zip.getInputStream(entry)) {
          Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
