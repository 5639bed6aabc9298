/*
 * Connects Django settings files to the generic data source detector. A file counts as relevant
 * only when it is the settings file of its own module, and detection delegates to
 * DjangoDataSourceInfoProvider with unique naming turned off. The remaining methods supply the
 * notification id, title and HTML message.
 */
package com.intellij.persistence.database.django;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.persistence.database.autoconfig.DataSourceInfoProviderEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.util.DjangoUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Data sources detector updater which detects data sources declared in Django settings files.
 */
public class DjangoDataSourcesUpdater extends DataSourceInfoProviderEx {

  protected boolean isRelevantFile(final @NotNull PsiFile file) {
    // Invalid files are rejected before any module lookup.
    if (!file.isValid()) {
      return false;
    }

    final Module module = ModuleUtil.findModuleForPsiElement(file);
    if (module != null) {
      // Compares virtual files, so only the module's own settings file qualifies; files outside
      // any module fall through to false.
      return Comparing.equal(file.getVirtualFile(), DjangoUtil.getSettingsFile(module));
    }

    return false;
  }

  protected void createDataSources(final @NotNull Module module,
                                   final @NotNull Collection<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result,
                                   boolean forceAll) {
    // forceAll is ignored, and names are not suffixed, so each alias is always reported as "Django
    // <alias>" or "Django Default".
    DjangoDataSourceInfoProvider.createDataSources(module, result, false);
  }

  protected String getNotificationId() {
    return "Django Data Sources Detector";
  }

  public String getNotificationTitle() {
    return "Database Drivers Required";
  }

  public String getNotificationMessage() {
    // The link target "create" is the identifier the notification link carries.
    return "<html><body><font face=\"verdana\">\n" +
           "   <font size=\"3\">Django data sources detected, but some<br>\n" +
           "   additional drivers are required for PyCharm<br>\n" +
           "   to connect to the database<br>\n" +
           "   <a href=\"create\">Download drivers</a><br>\n" +
           "</font></font></body></html>";
  }
}
