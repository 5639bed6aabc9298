// Stand-in for the IDE host: the modules of a project (the start makes one, rooted at the project folder).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
  private final List<Module> myModules = new ArrayList<>();
  private final Project myProject;

  public ModuleManager(Project project) {
    myProject = project;
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  /**
   * Takes only a name, unlike the IDE's newModule, which takes a module file path and a module
   * type id.
   */
  public Module newModule(String name) {
    Module module = new Module() {
      @Override public String getName() { return name; }
      @Override public Project getProject() { return myProject; }
      @Override public String toString() { return "Module " + name; }
      /** The module file, .idea/<module>.iml of the project folder (where its services' state is read from). */
      @Override public String getModuleFilePath() {
        return myProject.getBasePath() == null ? "" : myProject.getBasePath() + "/.idea/" + name + ".iml";
      }

      private final java.util.Map<Class<?>, Object> myServices = new java.util.HashMap<>();

      @Override
      public synchronized <T> T getService(Class<T> serviceClass) {
        // Any concrete class is made on first request, registered or not, and an interface gives
        // null; the IDE serves only registered module services and maps an interface to its
        // registered implementation.
        return serviceClass.cast(myServices.computeIfAbsent(serviceClass, c -> createService(this, c)));
      }
    };
    myModules.add(module);
    return module;
  }

  /**
   * A module service: made with the module (or no arguments); a persistent one gets the state stored under its name in
   * the module file, .idea/<module>.iml of the project folder ({@code <component name=...>} with {@code <option>}s).
   */
  private Object createService(Module module, Class<?> serviceClass) {
    if (serviceClass.isInterface() || java.lang.reflect.Modifier.isAbstract(serviceClass.getModifiers())) return null;
    Object service;
    try {
      java.lang.reflect.Constructor<?> constructor;
      try {
        constructor = serviceClass.getDeclaredConstructor(Module.class);
        constructor.setAccessible(true);
        service = constructor.newInstance(module);
      }
      catch (NoSuchMethodException e) {
        constructor = serviceClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        service = constructor.newInstance();
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    com.intellij.openapi.components.State state = serviceClass.getAnnotation(com.intellij.openapi.components.State.class);
    java.nio.file.Path file = myProject.getBasePath() == null ? null : java.nio.file.Path.of(myProject.getBasePath(), ".idea", module.getName() + ".iml");
    // State is read once, when the service is made, and is never saved back to the .iml as the IDE
    // does.
    if (service instanceof com.intellij.openapi.components.PersistentStateComponent<?> component && state != null && file != null && java.nio.file.Files.isRegularFile(file)) {
      try {
        for (Object child : new org.jdom.input.SAXBuilder().build(file.toFile()).getRootElement().getChildren("component")) {
          org.jdom.Element element = (org.jdom.Element)child;
          if (state.name().equals(element.getAttributeValue("name"))) loadState(component, element);
        }
      }
      catch (java.io.IOException | org.jdom.JDOMException e) {
        throw new IllegalStateException(e);
      }
    }
    return service;
  }

  @SuppressWarnings("unchecked")
  private static <S> void loadState(com.intellij.openapi.components.PersistentStateComponent<S> component, org.jdom.Element element) {
    S current = component.getState();
    if (current != null) component.loadState((S)com.intellij.util.xmlb.XmlSerializer.deserialize(element, current.getClass()));
  }

  public Module findModuleByName(String name) {
    for (Module module : myModules) if (module.getName().equals(name)) return module;
    return null;
  }

  public Module[] getModules() {
    return myModules.toArray(new Module[0]);
  }
}
