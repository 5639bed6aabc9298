// Stand-in for the IDE host: finds file templates among the plug-ins' resources (fileTemplates/j2ee|internal/<name>.ft).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  /**
   * The project is ignored and one shared instance is returned, whereas the IDE keeps a separate
   * template manager for each project.
   */
  public static FileTemplateManager getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * Only USER is set here; the IDE's default properties also hold date and time values such as
   * DATE and TIME.
   */
  public Properties getDefaultProperties() {
    Properties properties = new Properties();
    properties.setProperty("USER", System.getProperty("user.name", ""));
    return properties;
  }

  public FileTemplate getJ2eeTemplate(String templateName) {
    return find("fileTemplates/j2ee/", templateName);
  }

  public FileTemplate getInternalTemplate(String templateName) {
    return find("fileTemplates/internal/", templateName);
  }

  private static FileTemplate find(String folder, String templateName) {
    // a template asked for by its name alone is the one whose file is <name>.<extension>.ft
    if (FileTemplateManager.class.getClassLoader().getResource(folder + templateName + ".ft") == null) {
      String withExtension = findByName(folder, templateName);
      if (withExtension != null) templateName = withExtension;
    }
    int dot = templateName.lastIndexOf('.');
    String name = dot < 0 ? templateName : templateName.substring(0, dot);
    String extension = dot < 0 ? "" : templateName.substring(dot + 1);
    String text;
    try (InputStream in = FileTemplateManager.class.getClassLoader().getResourceAsStream(folder + templateName + ".ft")) {
      if (in == null) throw new IllegalStateException("Template not found: " + templateName);
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalStateException("Template not read: " + templateName, e);
    }
    return new FileTemplate() {
      @Override public String getName() { return name; }
      @Override public String getExtension() { return extension; }
      @Override public String getText() { return text; }
    };
  }

  /** "<name>.<extension>" of the template file <name>.<extension>.ft in the folder (of the plug-ins' unpacked resources), or null. */
  private static String findByName(String folder, String name) {
    try {
      for (java.net.URL url : java.util.Collections.list(FileTemplateManager.class.getClassLoader().getResources(folder))) {
        if (!url.getProtocol().equals("file")) continue;
        String[] files = new java.io.File(url.toURI()).list();
        if (files == null) continue;
        for (String file : files) {
          if (file.startsWith(name + ".") && file.endsWith(".ft") && file.length() > name.length() + 4) return file.substring(0, file.length() - 3);
        }
      }
    }
    catch (IOException | java.net.URISyntaxException e) {
      return null;
    }
    return null;
  }
}
