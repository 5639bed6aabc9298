// Stand-in for the IDE host (the Python plug-in): the package management service of the packages settings.
package com.jetbrains.python.packaging.ui;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;

public class PyPackageManagementService {
  /** The failures' messages, one a line. */
  public static String toErrorDescription(List<ExecutionException> errors, Sdk sdk) {
    StringBuilder result = new StringBuilder();
    for (ExecutionException error : errors) result.append(error.getMessage()).append('\n');
    return result.toString();
  }
}
