/*
 * Reads a module's Django settings file and turns its database configuration into data source
 * entries, each paired with the PSI element that declared it. getDataSources walks the project's
 * modules. createDataSources reads either the DATABASES dict, giving one entry per alias, or the
 * older top-level DATABASE_ENGINE and DATABASE_* settings, giving a single default entry. Each
 * engine string is matched against a fixed table after the "django.db.backends." prefix is
 * stripped, and unmatched engines add nothing. Options are read through PyDataSourceConfiguration
 * subclasses, whose getOption evaluates the matching settings expression as a path when called.
 */
package com.intellij.persistence.database.django;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.autoconfig.JdbcDriversMappings.JdbcMapping;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.text.UniqueNameGenerator;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPathEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.intellij.persistence.database.autoconfig.JdbcDriversMappings.MYSQL;
import static com.intellij.persistence.database.autoconfig.JdbcDriversMappings.POSTGRES;
import static com.intellij.persistence.database.autoconfig.JdbcDriversMappings.SQLITE;

public class DjangoDataSourceInfoProvider extends DataSourceInfoProvider {
  @Override
  public Collection<Pair<PsiElement, DataSourceInfo>> getDataSources(Project project) {
    List<Pair<PsiElement, DataSourceInfo>> result = new ArrayList<Pair<PsiElement, DataSourceInfo>>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      // Unique naming is on here, so detected names do not collide with data sources the project
      // already has.
      createDataSources(module, result, true);
    }
    return result;
  }

  public static void createDataSources(final Module module, Collection<Pair<PsiElement, DataSourceInfo>> result, boolean uniqueNames) {
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    // Modules without a settings file leave the result untouched.
    if (settingsFile == null) return ;
    final PyTargetExpression attribute = PyPsiUtils.getAttribute(settingsFile, "DATABASES");

    Set<String> existingDataSourceNames = DbUtil.getExistingDataSourceNames(module.getProject());
    // If DATABASES exists, only the new-style path runs, so a DATABASES bound to something other
    // than a dict literal adds nothing and the old settings are not consulted.
    if (attribute != null) { // new style
      PyExpression dict = attribute.findAssignedValue();
      if (dict instanceof PyDictLiteralExpression) {
        for (PyKeyValueExpression keyValueExpression : ((PyDictLiteralExpression)dict).getElements()) {
          // For example, the alias key 'default' gives "Django default"; if that name already
          // exists, the generator picks a different name.
          String name = "Django " + PyPsiUtils.strValue(keyValueExpression.getKey());
          String dsName = uniqueNames ? UniqueNameGenerator.generateUniqueName(name, existingDataSourceNames) : name;
          // Alias values that are not dict literals are skipped inside createDataSource.
          createDataSource(dsName, keyValueExpression.getValue(), result);
        }
      }
    }
    else {
      final PyTargetExpression engineAttribute = settingsFile.findTopLevelAttribute("DATABASE_ENGINE");
      String engine = PyPsiUtils.strValue(engineAttribute == null ? null : engineAttribute.findAssignedValue());
      JdbcMapping mapping = mappingForEngine(engine);
      if (mapping != null) {
        PsiDirectory root = DjangoUtil.getProjectRoot(settingsFile);
        PyDataSourceConfiguration configuration = new PyDataSourceConfiguration(root) {
          @Override
          public String getOption(String name) {
            // Options are looked up by prefixing, so getOption("NAME") reads the top-level
            // DATABASE_NAME when it is called.
            final PyTargetExpression expression = settingsFile.findTopLevelAttribute("DATABASE_" + name);
            return expression == null ? null : PyPathEvaluator.evaluatePath(expression.findAssignedValue());
          }
        };
        String name = "Django Default";
        String dsName = uniqueNames ? UniqueNameGenerator.generateUniqueName("Django Default", existingDataSourceNames) : name;
        // The DATABASE_ENGINE assignment is the element the single default data source is tied to.
        mapping.createDataSource(engineAttribute, "Django", dsName, configuration, result);
      }
    }
  }

  private static void createDataSource(String name, PyExpression value,
                                       Collection<Pair<PsiElement, DataSourceInfo>> result) {
    if (!(value instanceof PyDictLiteralExpression)) {
      return;
    }
    // Options for this alias are read from this key-to-expression map, captured by the
    // configuration below.
    final Map<String, PyExpression> map = PyUtil.dictValue((PyDictLiteralExpression)value);

    String engine = PyPsiUtils.strValue(map.get("ENGINE"));
    JdbcMapping mapping = mappingForEngine(engine);
    if (mapping != null) {
      PsiDirectory root = DjangoUtil.getProjectRoot(value);
      PyDataSourceConfiguration configuration = new PyDataSourceConfiguration(root) {
        @Override
        public String getOption(String name) {
          // Keys are used exactly as given, such as "NAME" or "HOST"; a key missing from the dict
          // passes null to evaluatePath.
          return PyPathEvaluator.evaluatePath(map.get(name));
        }
      };
      mapping.createDataSource(value, "Django", name, configuration, result);
    }
  }

  @Nullable
  private static JdbcMapping mappingForEngine(@Nullable String engine) {
    if (engine == null) return null;
    // "django.db.backends.postgresql_psycopg2" becomes "postgresql_psycopg2" and maps to POSTGRES,
    // while an unprefixed "mysql" passes through unchanged; custom backend paths find no entry and
    // return null.
    engine = StringUtil.trimStart(engine, "django.db.backends.");
    return ourEngineMappings.get(engine);
  }

  /**
   * Both PostgreSQL backend names map to the same driver mapping.
   */
  private static final Map<String, JdbcMapping> ourEngineMappings =
    ImmutableMap.<String, JdbcMapping>builder()
      .put("postgresql", POSTGRES)
      .put("postgresql_psycopg2", POSTGRES)
      .put("mysql", MYSQL)
      .put("sqlite3", SQLITE)
      .build();
}
