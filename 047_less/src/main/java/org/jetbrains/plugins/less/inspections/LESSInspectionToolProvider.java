/*
 * Registers the single LESS unresolved-variable inspection by returning its class to the IDE.
 */
package org.jetbrains.plugins.less.inspections;

import com.intellij.codeInspection.InspectionToolProvider;

public class LESSInspectionToolProvider implements InspectionToolProvider {

  public Class[] getInspectionClasses() {
    return new Class[]{
        LESSUnresolvedVariableInspection.class
    };
  }
}
