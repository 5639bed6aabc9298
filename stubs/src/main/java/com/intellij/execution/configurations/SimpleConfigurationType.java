// Stand-in for the IDE host: a kind of run configuration that is its own one factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;

import javax.swing.Icon;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;
  private final String myDescription;
  private final NotNullLazyValue<? extends Icon> myIcon;

  protected SimpleConfigurationType(String id, String name, String description, NotNullLazyValue<? extends Icon> icon) {
    super(null);
    myId = id;
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  @Override
  public ConfigurationType getType() {
    return this;
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public String getDisplayName() {
    return myName;
  }

  public String getName() {
    return myName;
  }

  public String getConfigurationTypeDescription() {
    return myDescription;
  }

  public Icon getIcon() {
    return myIcon.getValue();
  }

  public boolean isDumbAware() {
    return false;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{this};
  }
}
