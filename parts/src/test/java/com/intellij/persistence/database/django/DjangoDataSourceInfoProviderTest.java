/*
 * Writes a Django project whose settings use the DATABASE_ENGINE and DATABASE_NAME names, starts
 * the application on it, and picks the registered Django data source provider by type. It then
 * checks the single source that provider reports.
 */
package com.intellij.persistence.database.django;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Data sources from a Django project's settings, through the registered provider: the older DATABASE_* settings give one. */
class DjangoDataSourceInfoProviderTest {
  @Test
  void readsTheDatabaseOfTheSettings(@TempDir Path folder) throws Exception {
    // manage.py points DJANGO_SETTINGS_MODULE at 'settings', the module where the database values
    // are written next.
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'settings')\n");
    Files.writeString(folder.resolve("settings.py"),
                      "ROOT_URLCONF = 'urls'\nDATABASE_ENGINE = 'django.db.backends.sqlite3'\nDATABASE_NAME = 'site.db'\n");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    DataSourceInfoProvider provider = (DataSourceInfoProvider)Registry.entries("com.intellij.dataSourceInfoProvider").stream()
      .filter(entry -> entry.instance instanceof DjangoDataSourceInfoProvider).findFirst().orElseThrow().instance;

    // Copied into a list so that the collection the provider returns, whatever its type, can be
    // indexed.
    List<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> sources = new ArrayList<>(provider.getDataSources(project));
    // The startup output serves as the failure message when zero or several sources come back.
    assertEquals(1, sources.size(), output.toString());
    DataSourceInfoProvider.DataSourceInfo source = sources.get(0).getSecond();
    assertEquals("Django Default", source.getName());
    assertEquals("org.sqlite.JDBC", source.getDriverClass());
    // The sqlite3 engine yields the org.sqlite.JDBC driver, and the URL is 'jdbc:sqlite:' plus
    // DATABASE_NAME exactly as written, so it stays relative: 'jdbc:sqlite:site.db'.
    assertEquals("jdbc:sqlite:site.db", source.getUrl());
  }
}
