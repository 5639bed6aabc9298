// Stand-in for the IDE host (the Database plug-in): the JDBC drivers of the databases a data source can name, and the URL each takes.
package com.intellij.persistence.database.autoconfig;

import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcDriversMappings {
  public static final JdbcMapping SQLITE = new JdbcMapping("org.sqlite.JDBC", "jdbc:sqlite:{NAME}");
  public static final JdbcMapping MYSQL = new JdbcMapping("com.mysql.jdbc.Driver", "jdbc:mysql://{HOST}:{PORT}/{NAME}");
  public static final JdbcMapping POSTGRES = new JdbcMapping("org.postgresql.Driver", "jdbc:postgresql://{HOST}:{PORT}/{NAME}");

  public static class JdbcMapping {
    private static final Pattern OPTION = Pattern.compile("\\{(\\w+)}");
    private final String myDriverClass;
    private final String myUrlTemplate;

    JdbcMapping(String driverClass, String urlTemplate) {
      myDriverClass = driverClass;
      myUrlTemplate = urlTemplate;
    }

    /** Adds the data source of that name, its URL filled with the configuration's options (an unset one stays empty). */
    public void createDataSource(PsiElement element, String kind, String name, Function<String, String> configuration,
                                 Collection<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result) {
      Matcher matcher = OPTION.matcher(myUrlTemplate);
      StringBuilder url = new StringBuilder();
      while (matcher.find()) {
        String value = configuration.apply(matcher.group(1));
        matcher.appendReplacement(url, Matcher.quoteReplacement(value == null ? "" : value));
      }
      matcher.appendTail(url);
      result.add(Pair.create(element, new DataSourceInfoProvider.DataSourceInfo(name, myDriverClass, url.toString())));
    }
  }
}
