// Stand-in for the IDE host: which scripting libraries each file (null: the project) uses, kept in the project settings.
package com.intellij.ide.scriptingContext;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ScriptingLibraryMappings {
  private final Project myProject;
  private final LibraryType myLibraryType;
  /** file URL (null: the whole project) to library names */
  private final Map<String, List<String>> myMappings = new LinkedHashMap<>();

  protected ScriptingLibraryMappings(Project project, LibraryType libraryType) {
    myProject = project;
    myLibraryType = libraryType;
  }

  public void associate(VirtualFile file, String libraryName) {
    myMappings.computeIfAbsent(file == null ? null : file.getUrl(), k -> new ArrayList<>()).add(libraryName);
  }

  public List<String> getMapping(VirtualFile file) {
    return myMappings.getOrDefault(file == null ? null : file.getUrl(), new ArrayList<>());
  }

  public Element getState() {
    Element state = new Element("state");
    for (Map.Entry<String, List<String>> mapping : myMappings.entrySet()) {
      Element file = new Element("file");
      file.setAttribute("url", mapping.getKey() == null ? "PROJECT" : mapping.getKey());
      file.setAttribute("libraries", "{" + String.join(", ", mapping.getValue()) + "}");
      state.addContent(file);
    }
    return state;
  }

  public void loadState(Element state) {
    myMappings.clear();
    for (Object child : state.getChildren("file")) {
      Element file = (Element)child;
      String url = file.getAttributeValue("url");
      String libraries = file.getAttributeValue("libraries", "{}");
      List<String> names = new ArrayList<>();
      for (String name : libraries.substring(1, libraries.length() - 1).split(",")) if (!name.trim().isEmpty()) names.add(name.trim());
      myMappings.put("PROJECT".equals(url) ? null : url, names);
    }
  }

  protected abstract boolean isPredefinedLibrary(String libName);
}
