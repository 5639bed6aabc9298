// Stand-in for the IDE host: a run configuration that runs in one of the project's modules.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

import java.util.Arrays;
import java.util.Collection;

public abstract class ModuleBasedConfiguration implements RunConfiguration, Cloneable {
  private final RunConfigurationModule myConfigurationModule;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected ModuleBasedConfiguration() {
    this(null, null, null);
  }

  protected ModuleBasedConfiguration(String name, RunConfigurationModule configurationModule, ConfigurationFactory factory) {
    myName = name;
    myConfigurationModule = configurationModule;
    myFactory = factory;
  }

  public RunConfigurationModule getConfigurationModule() {
    return myConfigurationModule;
  }

  public void setModule(Module module) {
    if (myConfigurationModule != null) myConfigurationModule.setModule(module);
  }

  public Collection<Module> getValidModules() {
    return Arrays.asList(ModuleManager.getInstance(getProject()).getModules());
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public Project getProject() {
    return myConfigurationModule != null ? myConfigurationModule.getProject() : null;
  }

  @Override
  public ModuleBasedConfiguration clone() {
    try {
      return (ModuleBasedConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  protected ModuleBasedConfiguration createInstance() {
    return null;
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  public void readExternal(Element element) throws InvalidDataException {
  }

  public void writeExternal(Element element) throws WriteExternalException {
  }
}
