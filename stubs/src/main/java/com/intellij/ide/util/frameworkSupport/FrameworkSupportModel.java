// Stand-in for the IDE host: what the Add Framework Support dialog is adding support to.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.project.Project;

public interface FrameworkSupportModel {
  Project getProject();
}
