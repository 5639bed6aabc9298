// Stand-in for the IDE host: a run configuration that runs in a module and keeps its options (stored as <option> elements).
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jdom.Element;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleBasedConfiguration<ConfigurationModule extends RunConfigurationModule, Options extends ModuleBasedConfigurationOptions>
  extends RunConfigurationBase {
  private final ConfigurationModule myModule;
  private Options myOptions;
  private boolean myAllowRunningInParallel;

  protected ModuleBasedConfiguration(String name, ConfigurationModule configurationModule, ConfigurationFactory factory) {
    super(configurationModule.getProject(), factory, name);
    myModule = configurationModule;
  }

  public ConfigurationModule getConfigurationModule() {
    return myModule;
  }

  public abstract Collection<Module> getValidModules();

  public void setModule(Module module) {
    myModule.setModule(module);
  }

  public Module getDefaultModule() {
    return myModule.getModule();
  }

  public Module[] getModules() {
    Module module = myModule.getModule();
    return module == null ? new Module[0] : new Module[]{module};
  }

  public boolean isAllowRunningInParallel() {
    return myAllowRunningInParallel;
  }

  public void setAllowRunningInParallel(boolean value) {
    myAllowRunningInParallel = value;
  }

  /** The options, made on first use from the factory's options class (else the configuration's type argument). */
  @SuppressWarnings("unchecked")
  public Options getOptions() {
    if (myOptions == null) {
      Class<?> optionsClass = getFactory() == null ? null : getFactory().getOptionsClass();
      if (optionsClass == null) {
        for (Class<?> c = getClass(); c != null && optionsClass == null; c = c.getSuperclass()) {
          Type type = c.getGenericSuperclass();
          if (type instanceof ParameterizedType p && p.getRawType() == ModuleBasedConfiguration.class && p.getActualTypeArguments()[1] instanceof Class<?> o) {
            optionsClass = o;
          }
        }
      }
      try {
        myOptions = (Options)optionsClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    return myOptions;
  }

  /** Reads the module (<module name=.../>) and the options (<option name= value=/>, maps as <map><entry key= value=/></map>). */
  @Override
  public void readExternal(Element element) {
    Element module = element.getChild("module");
    if (module != null) {
      setModule(ModuleManager.getInstance(getProject()).findModuleByName(module.getAttributeValue("name")));
    }
    Options options = getOptions();
    for (Object child : element.getChildren("option")) {
      Element option = (Element)child;
      String name = option.getAttributeValue("name");
      if (name == null || name.isEmpty()) continue;
      String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
      for (Method method : options.getClass().getMethods()) {
        if (!method.getName().equals(setter) || method.getParameterCount() != 1) continue;
        try {
          if (method.getParameterTypes()[0] == String.class) {
            method.invoke(options, option.getAttributeValue("value"));
          }
          else if (Map.class.isAssignableFrom(method.getParameterTypes()[0]) && option.getChild("map") != null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Object entry : option.getChild("map").getChildren("entry")) {
              map.put(((Element)entry).getAttributeValue("key"), ((Element)entry).getAttributeValue("value"));
            }
            method.invoke(options, map);
          }
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  @Override
  public void writeExternal(Element element) {
    Module module = myModule.getModule();
    if (module != null) element.addContent(new Element("module").setAttribute("name", module.getName()));
    Options options = getOptions();
    for (Method method : options.getClass().getMethods()) {
      if (!method.getName().startsWith("get") || method.getParameterCount() != 0 || method.getDeclaringClass().isAssignableFrom(ModuleBasedConfigurationOptions.class)) continue;
      String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
      try {
        Object value = method.invoke(options);
        if (value instanceof String s) {
          element.addContent(new Element("option").setAttribute("name", name).setAttribute("value", s));
        }
        else if (value instanceof Map<?, ?> m) {
          Element map = new Element("map");
          for (Map.Entry<?, ?> entry : m.entrySet()) {
            map.addContent(new Element("entry").setAttribute("key", String.valueOf(entry.getKey())).setAttribute("value", String.valueOf(entry.getValue())));
          }
          element.addContent(new Element("option").setAttribute("name", name).addContent(map));
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
