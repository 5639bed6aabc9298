// Stand-in for the IDE host (the Database plug-in): finds a module's data sources again when a relevant file changes.
package com.intellij.persistence.database.autoconfig;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;

public abstract class DataSourceInfoProviderEx {
  protected abstract boolean isRelevantFile(PsiFile file);

  protected abstract void createDataSources(Module module, Collection<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result,
                                            boolean forceAll);

  protected abstract String getNotificationId();

  public abstract String getNotificationTitle();

  public abstract String getNotificationMessage();
}
