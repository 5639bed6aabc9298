/*
 * A dialect is a language based on SqlLanguage whose keyword table is filled by reflection when it
 * is constructed: every public static field of the given holder classes whose value is a
 * SqlKeywordTokenType is stored under the token's toString text. Subclasses supply the reserved
 * set, function table and parser; parseIdentifier consults the reserved set through
 * isReservedKeyword.
 */
package com.intellij.sql.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlLanguage;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A dialect of SQL: its keywords (the keyword tokens its token interfaces hold), the keywords it
 * reserves, its functions and its parser.
 */
public abstract class SqlLanguageDialect extends Language {
  private final Map<String, IElementType> myKeywords = new LinkedHashMap<String, IElementType>();

  protected SqlLanguageDialect(String id, Class<?>... tokenHolders) {
    super(SqlLanguage.INSTANCE, id);
    for (Class<?> holder : tokenHolders) {
      // getFields yields public fields only, inherited ones included; a field that cannot be read
      // is skipped, and a later token with the same text replaces the earlier one in its place.
      for (Field field : holder.getFields()) {
        if (!Modifier.isStatic(field.getModifiers())) continue;
        try {
          Object value = field.get(null);
          if (value instanceof SqlKeywordTokenType) myKeywords.put(value.toString(), (IElementType)value);
        }
        catch (IllegalAccessException ignored) {
        }
      }
    }
  }

  /** Keyword tokens by their upper-case text. */
  public Map<String, IElementType> getKeywordTokens() {
    return myKeywords;
  }

  public Collection<String> getKeywords() {
    return myKeywords.keySet();
  }

  protected abstract Set<IElementType> getReservedKeywords();

  public boolean isReservedKeyword(IElementType type) {
    return getReservedKeywords().contains(type);
  }

  public abstract Map<String, SqlFunctionDefinition> getSupportedFunctions();

  public SqlType getSqlType(String typeName) {
    return SqlType.findByName(typeName);
  }

  public abstract PsiParser createParser();
}
