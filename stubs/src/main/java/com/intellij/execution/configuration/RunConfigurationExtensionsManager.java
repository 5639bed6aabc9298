// Stand-in for the IDE host: the registered extensions of one kind of run configuration.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jdom.Element;

public class RunConfigurationExtensionsManager<U extends RunConfigurationBase, T extends RunConfigurationExtensionBase<U>> {
  private final ExtensionPointName<T> myExtensionPointName;

  public RunConfigurationExtensionsManager(ExtensionPointName<T> extensionPointName) {
    myExtensionPointName = extensionPointName;
  }

  protected ExtensionPoint<T> getExtensionPoint() {
    return new ExtensionPoint<>(myExtensionPointName);
  }

  /**
   * Extensions get the parent element itself here; the IDE gives each its own named child element.
   */
  public void readExternal(U configuration, Element parentNode) {
    for (T extension : myExtensionPointName.getExtensionList()) if (extension.isApplicableFor(configuration)) extension.readExternal(configuration, parentNode);
  }

  public void writeExternal(U configuration, Element parentNode) {
    for (T extension : myExtensionPointName.getExtensionList()) if (extension.isApplicableFor(configuration)) extension.writeExternal(configuration, parentNode);
  }
}
