// Stand-in for the IDE host (the Database plug-in): finds the data sources a project's files describe (com.intellij.dataSourceInfoProvider).
package com.intellij.persistence;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public abstract class DataSourceInfoProvider {
  public abstract Collection<Pair<PsiElement, DataSourceInfo>> getDataSources(Project project);

  /** A data source found: its name, its JDBC driver class and URL. */
  public static class DataSourceInfo {
    private final String myName;
    private final String myDriverClass;
    private final String myUrl;

    public DataSourceInfo(String name, String driverClass, String url) {
      myName = name;
      myDriverClass = driverClass;
      myUrl = url;
    }

    public String getName() {
      return myName;
    }

    public String getDriverClass() {
      return myDriverClass;
    }

    public String getUrl() {
      return myUrl;
    }
  }
}
