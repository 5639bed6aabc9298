// Stand-in for the IDE host (the Database plug-in): the project's data sources (none are kept here).
package com.intellij.persistence.database;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

public class DbUtil {
  public static Set<String> getExistingDataSourceNames(Project project) {
    return Collections.emptySet();
  }
}
