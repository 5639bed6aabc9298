// Stand-in for the IDE host: finds file templates among the plug-ins' resources (fileTemplates/j2ee|internal/<name>.ft).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  public static FileTemplateManager getInstance(Project project) {
    return INSTANCE;
  }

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
}
