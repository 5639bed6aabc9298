/*
 * Supplies the platform with the two SCSS inspection classes to register,
 * SCSSUnresolvedVariableInspection and SCSSUnresolvedMixinInspection.
 */
package org.jetbrains.plugins.scss.inspections;

import com.intellij.codeInspection.InspectionToolProvider;

public class SCSSInspectionToolProvider implements InspectionToolProvider {

  @Override
  public Class[] getInspectionClasses() {
    return new Class[] {
      SCSSUnresolvedVariableInspection.class,
      SCSSUnresolvedMixinInspection.class,
    };
  }
}
