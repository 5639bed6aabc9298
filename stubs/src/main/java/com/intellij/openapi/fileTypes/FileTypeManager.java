// Stand-in for the IDE host: the file types the descriptors register (fileTypeFactory and fileType extensions), by extension.
package com.intellij.openapi.fileTypes;

import com.intellij.idea.Registry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;
import com.intellij.openapi.util.IconLoader;
import javax.swing.Icon;

public class FileTypeManager extends FileTypeRegistry {
  private final Map<String, FileType> myByExtension = new LinkedHashMap<>();
  /** Every registered type, with or without extensions. */
  private final java.util.List<FileType> myTypes = new java.util.ArrayList<>();

  public FileTypeManager() {
    FileTypeConsumer consumer = (type, extensions) -> {
      myTypes.add(type);
      for (String extension : extensions.split(";")) if (!extension.isBlank()) myByExtension.put(extension.trim().toLowerCase(), type);
    };
    for (Object factory : Registry.extensions("com.intellij.fileTypeFactory")) ((FileTypeFactory)factory).createFileTypes(consumer);
    for (Registry.Entry entry : Registry.entries("com.intellij.fileType")) {
      try {
        Class<?> aClass = Class.forName(entry.attributes.get("implementationClass"), true, FileTypeManager.class.getClassLoader());
        FileType type = (FileType)aClass.getField(entry.attributes.getOrDefault("fieldName", "INSTANCE")).get(null);
        consumer.consume(type, entry.attributes.getOrDefault("extensions", type.getDefaultExtension()));
      }
      catch (ReflectiveOperationException | RuntimeException e) {
        System.out.println("could not load: " + entry.part + ": " + entry.kind + " " + entry.className() + ": " + e);
      }
    }
    // the file types of the host itself (its Python plug-in)
    myByExtension.putIfAbsent("py", com.jetbrains.python.PythonFileType.INSTANCE);
    // and its Markdown plug-in
    myByExtension.putIfAbsent("md", org.intellij.plugins.markdown.lang.MarkdownFileType.INSTANCE);
  }

  public static FileTypeManager getInstance() {
    return ApplicationManager.getApplication().getService(FileTypeManager.class);
  }

  @Override
  public FileType getFileTypeByExtension(String extension) {
    return myByExtension.get(extension.toLowerCase());
  }

  /** The type registered for the name's extension; a name that no type claims is of the unknown type. */
  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    FileType type = dot < 0 ? null : getFileTypeByExtension(fileName.substring(dot + 1));
    return type == null ? FileTypes.UNKNOWN : type;
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    FileType templateType = templateFileType(file);
    return templateType != null ? templateType : getFileTypeByFileName(file.getName());
  }

  /** The Python plug-in's part: a file of a module with a template language (web2py, ...) gets that language's file
   *  type where the file has the type's extension. */
  private FileType templateFileType(VirtualFile file) {
    String language = com.jetbrains.python.templateLanguages.TemplatesService.templateLanguageOf(file);
    if (language == null) return null;
    String name = file.getName();
    String extension = name.substring(name.lastIndexOf('.') + 1);
    for (FileType type : myTypes) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage().getID().equals(language)
          && extension.equalsIgnoreCase(type.getDefaultExtension())) {
        return type;
      }
    }
    return null;
  }

  /** Whether the file is on the user's list of files the IDE ignores (no such list here: none is). */
  public boolean isFileIgnored(VirtualFile file) {
    return false;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return type != null && type.equals(getFileTypeByFile(file));
  }

  public FileType findFileTypeByName(String name) {
    for (FileType type : myTypes) if (type.getName().equals(name)) return type;
    return null;
  }

  public FileType[] getRegisteredFileTypes() {
    return myByExtension.values().stream().distinct().toArray(FileType[]::new);
  }

  private static final FileTypeManager INSTANCE = new FileTypeManager();

  private static final FileType PLAIN_TEXT = new FileType() {
    public String getName() { return "PLAIN_TEXT"; }
    public String getDescription() { return "Plain text"; }
    public String getDefaultExtension() { return "txt"; }
    public Icon getIcon() { return IconLoader.getIcon("/fileTypes/text.png", FileTypeManager.class); }
  }

;
}
