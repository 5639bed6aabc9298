// Stand-in for the IDE host: reads the descriptor (META-INF/plugin.xml) of a plug-in archive: a jar, or a zip holding lib/*.jar.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.extensions.PluginId;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class PluginDescriptorLoader {
  /**
   * The build number is ignored here; the IDE's loader uses it to judge whether the plug-in is
   * compatible with the build.
   */
  public static IdeaPluginDescriptor loadDescriptorFromArtifact(Path file, ApplicationInfo.BuildNumber buildNumber) throws Exception {
    try (ZipFile zip = new ZipFile(file.toFile())) {
      ZipEntry entry = zip.getEntry("META-INF/plugin.xml");
      if (entry != null) {
        try (InputStream in = zip.getInputStream(entry)) {
          return parse(in.readAllBytes(), file);
        }
      }
      for (ZipEntry jar : java.util.Collections.list(zip.entries())) {
        if (!jar.getName().endsWith(".jar") || !jar.getName().contains("/lib/")) continue;
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
          for (ZipEntry inner; (inner = in.getNextEntry()) != null; ) {
            if (inner.getName().equals("META-INF/plugin.xml")) return parse(in.readAllBytes(), file);
          }
        }
      }
    }
    return null;
  }

  private static IdeaPluginDescriptor parse(byte[] xml, Path path) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    String id = text(root, "id");
    if (id == null) id = text(root, "name");
    if (id == null) throw new IOException("plugin.xml has no id");
    String version = text(root, "version");
    List<IdeaPluginDependency> dependencies = new ArrayList<>();
    NodeList depends = root.getElementsByTagName("depends");
    for (int i = 0; i < depends.getLength(); i++) {
      Element depend = (Element)depends.item(i);
      PluginId dependencyId = PluginId.getId(depend.getTextContent().trim());
      boolean optional = "true".equals(depend.getAttribute("optional"));
      dependencies.add(new IdeaPluginDependency() {
        @Override
        public PluginId getPluginId() {
          return dependencyId;
        }

        @Override
        public boolean isOptional() {
          return optional;
        }
      });
    }
    PluginId pluginId = PluginId.getId(id);
    // Only the id, version, dependencies and path are kept, and the name falls back to the id
    // string, whereas the IDE also reads the name element, vendor, and since and until builds.
    return new IdeaPluginDescriptor() {
      @Override
      public PluginId getPluginId() {
        return pluginId;
      }

      @Override
      public String getVersion() {
        return version;
      }

      @Override
      public List<IdeaPluginDependency> getDependencies() {
        return dependencies;
      }

      @Override
      public Path getPluginPath() {
        return path;
      }
    };
  }

  private static String text(Element root, String tag) {
    NodeList nodes = root.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }
}
