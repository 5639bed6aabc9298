/*
 * Supplies SQL completion in three modes. Basic completion offers dialect keywords and, from the
 * second invocation on, function prototypes. Class-name completion is cut off for SQL files. Smart
 * completion, used on one operand of a binary expression, offers only columns whose type matches
 * the other operand, prefixed with an alias or table name when no qualifier is typed. Before any
 * non-smart completion, beforeCompletion may set an empty dummy identifier so that keywords and
 * references under the caret are not broken up. The static helpers compare tables by name, schema
 * and catalog and link columns through foreign keys.
 */
package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DatabaseTableInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.SqlMessages;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlBinaryExpression;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;
import com.intellij.sql.psi.impl.SqlStringTokenElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.instanceOf;
import static com.intellij.patterns.PlatformPatterns.psiElement;

public class SqlCompletionContributor extends CompletionContributor {
  public SqlCompletionContributor() {
    extend(CompletionType.BASIC, psiElement().inFile(instanceOf(SqlFile.class)), new CompletionProvider<CompletionParameters>() {
      public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        final PsiFile file = parameters.getOriginalFile();
        if (!(file instanceof SqlFile)) return;

        PsiElement position = parameters.getPosition();
        if (position instanceof SqlStringTokenElement) return;

        // If the node just before the caret's parent is a period, the caret is in a qualified name
        // such as "t.col", and keywords would not fit there.
        final PsiElement prev = position.getParent().getPrevSibling();
        if (prev instanceof ASTNode && ((ASTNode)prev).getElementType() == SqlTokens.SQL_PERIOD) return;

        final SqlFile sqlFile = (SqlFile)file;
        final SqlLanguageDialect dialect = sqlFile.getSqlLanguage();
        // On the first invocation, a dialect with parser support gets only the keywords that fit
        // at the caret. On later invocations, or for other dialects, it gets the full keyword
        // list.
        final Collection<String> keywords =
          SqlParserBasedCompletionHelper.isSupported(dialect) && parameters.getInvocationCount() <= 1
          ? SqlParserBasedCompletionHelper.suggestKeywords(position)
          : dialect.getKeywords();

        // A short list (under 10) gets priority 20 and ranks above functions at 15. A longer list
        // gets priority 1 and sinks below them.
        final boolean keywordsOnTop = keywords.size() < 10;
        for (String keyword : keywords) {
          result.addElement(PrioritizedLookupElement.withPriority(SqlImplUtil.createLookupItem(keyword), keywordsOnTop ? 20: 1));
        }

        // Functions are added only on repeated invocation, with one entry per prototype. The first
        // invocation instead shows a hint naming the completion shortcut.
        if (parameters.getInvocationCount() > 1) {
          final Map<String, SqlFunctionDefinition> functions = dialect.getSupportedFunctions();
          for (final String name : functions.keySet()) {
            SqlFunctionDefinition def = functions.get(name);

            for (SqlFunctionDefinition.Prototype prototype : def.getPrototypes()) {
              result.addElement(PrioritizedLookupElement.withPriority(SqlImplUtil.createLookupItem(def, prototype, dialect), 15));
            }
          }
        } else {
          String shortcut = getActionShortcut("CodeCompletion");
          CompletionService.getCompletionService().setAdvertisementText(SqlMessages.message("basic.completion.function.hint", shortcut));
        }
      }
    });

    extend(CompletionType.CLASS_NAME, psiElement().inFile(instanceOf(SqlFile.class)), new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        // Stops any other contributor from adding class-name results in SQL files.
        result.stopHere();
      }
    });

    extend(CompletionType.SMART, psiElement().inFile(instanceOf(SqlFile.class)), new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        final PsiFile file = parameters.getOriginalFile();
        if (!(file instanceof SqlFile)) return;

        SqlLanguageDialect dialect = SqlImplUtil.getSqlLanguage((SqlFile)file);

        PsiElement position = parameters.getPosition();
        PsiElement parent = position.getParent();
        // Smart completion runs only when the caret's parent is the last of its siblings.
        if (parent.getNextSibling() != null) return;

        SqlReferenceExpression exp = PsiTreeUtil.getParentOfType(position, SqlReferenceExpression.class);
        // The topmost reference containing the caret, such as the whole "a.b", is what must sit
        // directly in the binary expression. exp keeps the innermost one for its qualifier and
        // reference.
        SqlReferenceExpression root = exp == null ? null : (SqlReferenceExpression)PsiTreeUtil.getTopmostParentOfType(position, SqlReferenceExpression.class);
        if (root == null) return;

        PsiElement binary = root.getParent();
        if (!(binary instanceof SqlBinaryExpression)) return;
        SqlBinaryExpression binaryExpression = (SqlBinaryExpression)binary;
        SqlExpression otherOperand;
        // Whichever side the reference is on, the other side supplies the expected type.
        if (binaryExpression.getLOperand() == root) {
          otherOperand = binaryExpression.getROperand();
        } else if (binaryExpression.getROperand() == root) {
          otherOperand = binaryExpression.getLOperand();
        } else return;

        // Only "=" and "==" count as equality. This decides whether the foreign-key filter below
        // applies.
        boolean forEquality = binaryExpression.getOpSign() == SqlTokens.SQL_OP_EQ || binaryExpression.getOpSign() == SqlTokens.SQL_OP_EQEQ;

        final SqlExpression qualifierExpression = exp.getQualifierExpression();
        SqlType otherType = otherOperand.getSqlType_2();
        PsiElement resolve = otherOperand instanceof SqlReferenceExpression ? ((SqlReferenceExpression)otherOperand).resolve() : null;
        // Stays null unless the other operand resolves to a column, and a null value removes every
        // column in the equality filter below.
        final DatabaseColumnInfo otherColumn = resolve instanceof DatabaseColumnInfo ? ((DatabaseColumnInfo)resolve) : null;

        final List<SqlAsExpression> as = new ArrayList<SqlAsExpression>();

        // collect aliases and suggest columns of a compatible type
        final PsiReference reference = exp.getReference();
        // Aliases and columns come from the same variant list. A column can only be qualified by
        // an alias that appeared earlier in that list.
        for (Object o : reference.getVariants()) {
          if (!(o instanceof LookupElement)) continue;

          final LookupElement le = (LookupElement)o;
          Object obj = le.getObject();
          if (obj instanceof SqlAsExpression) {
            as.add((SqlAsExpression)obj);
          }
          else if (obj instanceof DatabaseColumnInfo) {
            final DatabaseColumnInfo info = (DatabaseColumnInfo)obj;
            SqlType javaType = SqlType.findByJdbcType(info.getJdbcType());
            SqlType sqlType = dialect.getSqlType(info.getSqlType());
            // A column is kept if its JDBC-derived type equals the other operand's type. It is
            // also kept if the dialect maps its SQL type to something different that matches.
            if (!otherType.equals(javaType) && !(javaType != sqlType && otherType.equals(sqlType))) continue;

            final DatabaseTableLongInfo table = info.getTable();

            // On the first invocation, an equality comparison keeps only columns linked by a
            // foreign key to the other operand's column. A second invocation lifts this filter.
            if (parameters.getInvocationCount() <= 1 && forEquality && (otherColumn == null || !areColumnsConnected(otherColumn, info))) continue;

            // With no qualifier typed, the item is wrapped so that "alias." is inserted before the
            // column name. With a qualifier, the item is added as is.
            if (qualifierExpression == null) {
              String alias = calcQualifier(table, as);
              result.addElement(prefix(le, alias + "."));
            }
            else {
              result.addElement(le);
            }
          }
        }
      }
    });
  }

  /**
   * Smart completion is skipped so that its reference analysis sees the usual dummy identifier.
   */
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    if (context.getCompletionType() == CompletionType.SMART) return;

    final PsiFile file = context.getFile();
    if (!(file instanceof SqlFile)) return;

    int offset = context.getStartOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null) return;

    ASTNode node = element.getNode();
    IElementType t = node != null ? node.getElementType() : null;
    boolean replaceWithDummy = t instanceof SqlKeywordTokenType &&
                               ((SqlFile)file).getSqlLanguage().isReservedKeyword(t);

    // Also use the empty dummy when a reference sits at the caret and either the caret is inside
    // the element or the element is part of an identifier. Here && binds the grouped test to the
    // reference check.
    replaceWithDummy = replaceWithDummy
                       || (element.getTextRange().getStartOffset() != offset || element.getParent() instanceof SqlIdentifier)
                          && file.findReferenceAt(offset) != null;

    if (replaceWithDummy) {
      // An empty dummy leaves the text unchanged, so the keyword or reference at the caret is
      // parsed as typed.
      context.setDummyIdentifier("");
    }
  }

  /**
   * The handler inserts the alias at the item's start offset, so "orders." placed before "id"
   * gives "orders.id".
   */
  private static LookupElementDecorator<LookupElement> prefix(LookupElement le, final String alias) {
    return LookupElementDecorator.withInsertHandler(le, new InsertHandler<LookupElementDecorator<LookupElement>>() {
      public void handleInsert(InsertionContext context, LookupElementDecorator<LookupElement> item) {
        context.getDocument().insertString(context.getStartOffset(), alias);
      }
    });
  }

  /**
   * Returns the name of the first alias whose expression resolves to a table equal to the given
   * one. Otherwise it returns the table's own name.
   */
  private static String calcQualifier(DatabaseTableLongInfo table, List<SqlAsExpression> as) {
    for (SqlAsExpression expr : as) {
      SqlExpression e = expr.getExpression();
      if (!(e instanceof SqlReferenceExpression)) continue;

      PsiElement resolve = ((SqlReferenceExpression)e).getReference().resolve();
      if (!(resolve instanceof DatabaseTableLongInfo)) continue;

      DatabaseTableLongInfo exprTable = ((DatabaseTableLongInfo)resolve);
      if (!areTablesEqual(table, exprTable)) continue;

      String name = expr.getName();
      if (name != null) {
        return name;
      }
      // A matching alias with no name ends the search, and the table name is used.
      break;
    }
    return table.getName();
  }

  /**
   * Name, schema and catalog are compared with case-sensitivity off, so "Orders" equals "ORDERS".
   */
  public static boolean areTablesEqual(DatabaseTableInfo t1, DatabaseTableInfo t2) {
    return Comparing.equal(t1.getName(), t2.getName(), false) &&
           Comparing.equal(t1.getSchema(), t2.getSchema(), false) &&
           Comparing.equal(t1.getCatalog(), t2.getCatalog(), false);
  }

  /**
   * The key may be declared on either table, so both directions are tried.
   */
  public static boolean areColumnsConnected(DatabaseColumnInfo c1, DatabaseColumnInfo c2) {
    DatabaseTableLongInfo t1 = c1.getTable();
    DatabaseTableLongInfo t2 = c2.getTable();
    String n1 = c1.getName();
    String n2 = c2.getName();
    return isInFk(t1, t2, n1, n2) || isInFk(t2, t1, n2, n1);
  }

  /**
   * True when a foreign key of t1 refers to a table named like t2 and pairs column n1 with n2 at
   * the same index. For example, orders(customer_id) referencing customers(id) matches n1
   * "customer_id" and n2 "id".
   */
  private static boolean isInFk(DatabaseTableLongInfo t1, DatabaseTableLongInfo t2, String n1, String n2) {
    if (t1 == null || t2 == null) return false;


    for (DatabaseForeignKeyInfo key : t1.getForeignKeys()) {
      if (!Comparing.equal(key.getRefTableName(), t2.getName(), false)) continue;

      String[] columns = key.getColumnNames();
      String [] refs = key.getRefColumnNames();
      // Only index positions present in both arrays are compared.
      int len = Math.min(refs.length, columns.length);
      for (int i = 0; i < len; i++) {
        if (Comparing.equal(n2, refs[i], false)
            && Comparing.equal(n1, columns[i], false)
          ) return true;
      }
    }

    return false;
  }
}
