// Stand-in for the IDE host: the context (selection) a run configuration is made in.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
  private final Location<?> myLocation;

  public ConfigurationContext(Location<?> location) {
    myLocation = location;
  }

  /** The context of an element selected in the editor or the project view: the element in its module. */
  public ConfigurationContext(PsiElement element) {
    this(new Location<PsiElement>() {
      @Override public PsiElement getPsiElement() { return element; }
      @Override public Module getModule() { return ModuleUtilCore.findModuleForPsiElement(element); }
    });
  }

  public Location<?> getLocation() {
    return myLocation;
  }

  /** The selected element. */
  public PsiElement getPsiLocation() {
    return myLocation == null ? null : myLocation.getPsiElement();
  }

  public Module getModule() {
    return myLocation == null ? null : myLocation.getModule();
  }

  public Project getProject() {
    PsiElement element = getPsiLocation();
    return element == null ? null : element.getProject();
  }
}
