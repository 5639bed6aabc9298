// Stand-in for the IDE host: unpacks a downloaded plug-in into the plug-ins folder (a jar is copied, a zip is extracted).
package com.intellij.ide.plugins;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PluginInstaller {
  /** The folder (or jar) the plug-in now stands in. */
  public static Path unpackPlugin(Path archive, Path pluginsPath) throws IOException {
    Files.createDirectories(pluginsPath);
    if (archive.getFileName().toString().endsWith(".jar")) {
      return Files.copy(archive, pluginsPath.resolve(archive.getFileName()), StandardCopyOption.REPLACE_EXISTING);
    }
    Path root = null;
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive))) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        Path target = pluginsPath.resolve(entry.getName()).normalize();
        if (!target.startsWith(pluginsPath)) throw new IOException("entry outside the plug-ins folder: " + entry.getName());
        Path top = pluginsPath.resolve(pluginsPath.relativize(target).getName(0));
        if (root == null) root = top;
        if (entry.isDirectory()) {
          Files.createDirectories(target);
        }
        else {
          Files.createDirectories(target.getParent());
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    if (root == null) throw new IOException("empty plug-in archive " + archive);
    return root;
  }

  /** Loads an installed plug-in without a restart: no plug-in is loaded at run time here; whether it was loaded. */
  public static boolean installAndLoadDynamicPlugin(Path file, IdeaPluginDescriptor descriptor) {
    return false;
  }

  /** No signature policy is configured here. */
  public static boolean verifyPluginSignatureIfRequired(IdeaPluginDescriptor descriptor, Path archive, boolean isFromMarketplace) {
    return true;
  }
}
