/*
 * Stores the project's JavaScript library mappings plus one flag saying predefined libraries were
 * set for the project. loadState reads the flag from a property child before the base class loads
 * the rest. getState appends that property to the element the base class builds.
 * addProjectPredefined associates a library with a null first argument and sets the flag.
 */
package com.intellij.lang.javascript.library;

import com.intellij.ide.scriptingContext.ScriptingLibraryMappings;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

@State(
  name = "JavaScriptLibraryMappings",
  storages = {
    @Storage(id = "default", file = "$PROJECT_FILE$"),
    @Storage(id = "dir", file = "$PROJECT_CONFIG_DIR$/jsLibraryMappings.xml", scheme = StorageScheme.DIRECTORY_BASED)
  }
)
public class JSLibraryMappings extends ScriptingLibraryMappings {
  private static final String PROPERTY = "property";
  private static final String PROPERTY_NAME = "name";
  private static final String PREDEFINED_LIBRARIES_SET = "predefinedLibrariesSet";

  // loadState only ever sets this to true and nothing here resets it, so loading a state without
  // the property keeps an earlier true.
  private boolean myPredefinedLibrariesSet = false;

  public JSLibraryMappings(final Project project) {
    super(project, JSLibraryType.getInstance());
  }

  public void loadState(final Element state) {
    List propChildren = state.getChildren(PROPERTY);

    for (Object obj : propChildren) {
      if (obj instanceof Element) {
        final Element property = (Element)obj;
        final Attribute propName = property.getAttribute(PROPERTY_NAME);

        // Only a property whose name attribute equals the flag's name counts; properties with
        // other names or no name are ignored.
        if (propName != null && PREDEFINED_LIBRARIES_SET.equals(propName.getValue())) {
          myPredefinedLibrariesSet = true;
        }
      }
    }

    // The base class loads the same element after the scan, so the property children are still
    // present for it.
    super.loadState(state);
  }

  public Element getState() {
    final Element element = super.getState();
    // The property is written only when the flag is true; a false flag leaves no trace in the
    // saved element.
    if (myPredefinedLibrariesSet) {
      final Element predefLibsElement = new Element(PROPERTY);
      predefLibsElement.setAttribute(new Attribute(PROPERTY_NAME, PREDEFINED_LIBRARIES_SET));
      element.addContent(predefLibsElement);
    }
    return element;
  }

  public boolean getPredefinedLibrariesSet() {
    return myPredefinedLibrariesSet;
  }

  public void addProjectPredefined(final String libName) {
    associate(null, libName);
    myPredefinedLibrariesSet = true;
  }

  protected boolean isPredefinedLibrary(final String libName) {
    return JSLibraryUtil.isPredefinedLibrary(libName);
  }
}
