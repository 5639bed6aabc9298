/*
 * Registers basic-completion providers for Cython keywords, each pairing a place pattern with
 * fixed keyword groups and a tail inserted after the chosen word. The constructor calls the add
 * methods once, and each calls extend with a pattern built from IN_CYTHON_FILE, patterns imported
 * from the Python keyword contributor, and the local withText and inCompoundStatements filters.
 * During completion every provider whose pattern matches the caret element adds its words through
 * variants and putKeywords, so one place can get words from several providers.
 */
package com.jetbrains.cython;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.parser.CythonTokenTypes;
import com.jetbrains.cython.psi.CythonCdefBlock;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.python.codeInsight.completion.PythonLookupElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyForStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyIfStatement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTryExceptStatement;
import com.jetbrains.python.psi.PyWhileStatement;
import com.jetbrains.python.psi.PyWithStatement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.not;
import static com.intellij.patterns.StandardPatterns.or;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.AFTER_QUALIFIER;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.FIRST_ON_LINE;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.IN_FROM_IMPORT_AFTER_REF;

/**
 * Provides completion for top-level keywords and keywords inside declarations.
 */
public class CythonKeywordCompletionContributor extends CompletionContributor {

  /**
   * The static patterns and token sets declared lower in the class are initialized before any
   * instance exists, so these calls can use them.
   */
  public CythonKeywordCompletionContributor() {
    addToplevelImports();
    addToplevelTypedef();
    addCdefs();
    addMacros();
    addKeywordsAfterCdef();
    addKeywordsInsideNameDecl();
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
  }

  private void addToplevelImports() {
    // Offers cimport and include at the start of a line, but only when no compound statement
    // encloses the caret, as at module level.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .andNot(inCompoundStatements())
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE, set("cimport", "include")));
    // Offers cimport where IN_FROM_IMPORT_AFTER_REF matches and AFTER_QUALIFIER does not.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(IN_FROM_IMPORT_AFTER_REF)
             .andNot(AFTER_QUALIFIER),
           variants(TailType.SPACE, set("cimport")));
  }

  private void addToplevelTypedef() {
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .andNot(inCompoundStatements())
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE, set("ctypedef")));
  }

  private void addCdefs() {
    // At module level there is no compound ancestor, so the negated check passes. Directly in a
    // function body the nearest compound ancestor is the PyFunction, so the first check passes.
    // Inside a for loop within a function the loop is found first and both checks fail, so cdef is
    // not offered there.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(or(inCompoundStatements(PyFunction.class, CythonClass.class), not(inCompoundStatements())))
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE, set("cdef", "cpdef")));
  }

  private void addMacros() {
    // Macros are offered first on a line anywhere in a Cython file, even when nested; IF and ELIF
    // get no tail, while ELSE gets the case-colon tail.
    final ElementPattern<? extends PsiElement> place = psiElement().and(IN_CYTHON_FILE).and(FIRST_ON_LINE);
    extend(CompletionType.BASIC, place, variants(TailType.SPACE, set("DEF")));
    extend(CompletionType.BASIC, place, variants(TailType.NONE, set("IF", "ELIF")));
    extend(CompletionType.BASIC, place, variants(TailType.CASE_COLON, set("ELSE")));
  }

  private void addKeywordsAfterCdef() {
    // afterLeafSkipping tests the nearest preceding non-whitespace leaf, so these groups chain:
    // visibility modifiers follow cdef or cpdef, then api, then struct, union, enum, packed or
    // class. With the caret after cdef public api, the previous leaf is api, so only the third
    // group applies.
    extend(CompletionType.BASIC,
           psiElement().and(IN_CYTHON_FILE).afterLeafSkipping(
             psiElement().whitespace(), psiElement().withElementType(CDEF_KEYWORDS)
           ),
           variants(TailType.SPACE, CythonNames.VISIBILITY_MODIFIERS));
    extend(CompletionType.BASIC,
           psiElement().and(IN_CYTHON_FILE).afterLeafSkipping(
             psiElement().whitespace(), or(
             psiElement().withElementType(CDEF_KEYWORDS),
             withText(CythonNames.VISIBILITY_MODIFIERS)
           )
           ),
           variants(TailType.SPACE, set("api")));
    extend(CompletionType.BASIC,
           psiElement().and(IN_CYTHON_FILE).afterLeafSkipping(
             psiElement().whitespace(), or(
             psiElement().withElementType(CDEF_KEYWORDS),
             withText(CythonNames.VISIBILITY_MODIFIERS),
             psiElement().withText("api")
           )
           ),
           variants(TailType.SPACE, set("struct", "union", "enum", "packed", "class")));
    // Only the leaf text extern is tested, so from is offered after extern whatever precedes it.
    extend(CompletionType.BASIC,
           psiElement().and(IN_CYTHON_FILE).afterLeafSkipping(
             psiElement().whitespace(),
             withText(set("extern"))
           ),
           variants(TailType.SPACE, set("from")));
  }

  private void addKeywordsInsideNameDecl() {
    // Calling conventions are offered anywhere under a CythonNameDecl, regardless of the preceding
    // leaf.
    extend(CompletionType.BASIC,
           psiElement().and(IN_CYTHON_FILE).inside(CythonNameDecl.class),
           variants(TailType.SPACE, CythonNames.CALLING_CONVENTIONS));
  }

  private static <T> ImmutableSet<T> set(T... xs) {
    return ImmutableSet.copyOf(xs);
  }

  /**
   * Matches any PSI element whose whole text equals one of the names; isClassAcceptable returns
   * true, so the filter is tried on elements of every class.
   */
  private static ElementPattern<Object> withText(final Collection<String> names) {
    return new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        return element instanceof PsiElement && names.contains(((PsiElement)element).getText());
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  private final static ElementPattern IN_CYTHON_FILE = PlatformPatterns.psiElement().inFile(PlatformPatterns.psiElement(CythonFile.class));

  private static boolean isCompoundStatement(PsiElement stmt) {
    return stmt instanceof PyIfStatement ||
           stmt instanceof PyWhileStatement ||
           stmt instanceof PyForStatement ||
           stmt instanceof PyTryExceptStatement ||
           stmt instanceof PyWithStatement ||
           stmt instanceof PyFunction ||
           stmt instanceof PyClass ||
           stmt instanceof CythonStructOrUnion ||
           stmt instanceof CythonCdefBlock ||
           stmt instanceof CythonEnum ||
           stmt instanceof CythonFusedType;
  }

  private static ElementPattern<Object> inCompoundStatements(final Class... classes) {
    // With no classes given, the filter reports whether any compound statement encloses the
    // element. With classes, it reports whether one of them is met while walking up, up to and
    // including the first compound statement.
    final boolean any = classes.length == 0;

    return new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        if (!(element instanceof PsiElement)) {
          return false;
        }
        PsiElement stmt = (PsiElement)element;
        // Each step moves to the next enclosing PyStatement; once none is left, stmt is null,
        // neither check matches and the loop exits with false.
        while (stmt != null) {
          stmt = PsiTreeUtil.getParentOfType(stmt, PyStatement.class);
          for (Class cls : classes) {
            if (cls.isInstance(stmt)) {
              return true;
            }
          }
          if (isCompoundStatement(stmt)) {
            return any;
          }
        }
        return false;
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  /**
   * The returned provider ignores the parameters and context and adds every word of every group,
   * all with the same tail.
   */
  private static CompletionProvider<CompletionParameters> variants(final TailType tail, final Collection<String>... wordGroups) {
    return new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        for (Collection<String> group : wordGroups) {
          putKeywords(result, tail, group);
        }
      }
    };
  }

  private static void putKeywords(CompletionResultSet result, TailType tail, Collection<String> words) {
    for (String s : words) {
      result.addElement(TailTypeDecorator.withTail(new PythonLookupElement(s, true, null), tail));
    }
  }

  /**
   * Leaf types that the afterLeafSkipping patterns treat as a cdef or cpdef keyword.
   */
  private static final TokenSet CDEF_KEYWORDS = TokenSet.create(CythonTokenTypes.CDEF_KEYWORD, 
                                                                CythonTokenTypes.CPDEF_KEYWORD);
}
