// Stand-in for the IDE host: hands the application components their stored state (options/<storage file> of the config
// folder given by -Didea.config.path), read by the XML serializer.
package com.intellij.idea;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

final class StateLoader {
  private StateLoader() {
  }

  /** Loads the stored state of each application component that has a file in the config folder. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static void load(Collection<Object> components) throws Exception {
    String configPath = System.getProperty("idea.config.path");
    if (configPath == null) return;
    for (Object component : components) {
      State state = component == null ? null : component.getClass().getAnnotation(State.class);
      if (!(component instanceof PersistentStateComponent stateComponent) || state == null || stateComponent.getState() == null) continue;
      for (Storage storage : state.storages()) {
        String name = storage.value().isEmpty() ? storage.file() : storage.value();
        Path file = Path.of(configPath, "options", name);
        if (name.isEmpty() || !Files.isRegularFile(file)) continue;
        for (Object child : new SAXBuilder().build(file.toFile()).getRootElement().getChildren("component")) {
          Element element = (Element)child;
          if (state.name().equals(element.getAttributeValue("name"))) {
            stateComponent.loadState(XmlSerializer.deserialize(element, stateComponent.getState().getClass()));
          }
        }
      }
    }
  }
}
