/*
 * Offers Cython-specific keywords in basic code completion, with every suggestion limited to
 * Cython files. The constructor registers one provider per keyword group, each paired with a
 * position pattern. A pattern may check the start of a line, the kind of the parent element, the
 * previous non-whitespace leaf, or the enclosing name declaration. The helpers instanceOfAny and
 * keywordFilter build those patterns. keywordProvider turns fixed keyword sets into lookup items
 * with a tail such as a trailing space. Several providers can match one caret position, and all
 * their keywords are then shown together.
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
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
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
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor;
import com.jetbrains.python.codeInsight.completion.PythonLookupElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyForStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyIfStatement;
import com.jetbrains.python.psi.PyTryExceptStatement;
import com.jetbrains.python.psi.PyWhileStatement;
import com.jetbrains.python.psi.PyWithStatement;

import java.util.Collection;

public class CythonKeywordCompletionContributor extends CompletionContributor {

  /**
   * Every rule below is ANDed with this pattern, so completion in plain Python files gets none of
   * these keywords.
   */
  private static final ElementPattern<PsiElement> FILE_PATTERN = PlatformPatterns.psiElement().inFile(PlatformPatterns.psiElement(CythonFile.class));
  /**
   * The modifier rules use this to find a cdef or cpdef leaf just before the caret.
   */
  private static final TokenSet CDEF_TOKENS = TokenSet.create(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD);

  /**
   * Registration order does not rank the results. At the start of a top-level line, the
   * cimport/include, ctypedef, cdef/cpdef and DEF/IF/ELIF/ELSE rules all match, so one popup mixes
   * them.
   */
  public CythonKeywordCompletionContributor() {
    registerIncludeKeywords();
    registerCtypedefKeyword();
    registerCdefKeywords();
    registerPreprocessorKeywords();
    registerModifierKeywords();
    registerCallingConventionKeywords();
  }

  /**
   * Only delegates, so the base class runs every provider whose pattern matches the position.
   */
  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
  }

  /**
   * The first rule needs the caret to be first on its line and its parent not to be a block owner,
   * so cimport and include are not offered inside if, def, class or cdef bodies. The second rule
   * covers the slot after the module name in a from-import, except where AFTER_QUALIFIER matches.
   */
  private void registerIncludeKeywords() {
    // cimport <dotted_name> as <alias>, ...
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().and(FILE_PATTERN).andNot(instanceOfAny()).and(PyKeywordCompletionContributor.FIRST_ON_LINE),
           keywordProvider(TailType.SPACE, toImmutableSet("cimport", "include")));
    // from <package_name> cimport <name> as alias, ...
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().and(FILE_PATTERN)
             .and(PyKeywordCompletionContributor.IN_FROM_IMPORT_AFTER_REF).andNot(PyKeywordCompletionContributor.AFTER_QUALIFIER),
           keywordProvider(TailType.SPACE, toImmutableSet("cimport")));
  }

  /**
   * Uses the same position rule as the first cimport rule, so ctypedef appears only where its
   * parent is not a block owner.
   */
  private void registerCtypedefKeyword() {
    // ctypedef ...
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().and(FILE_PATTERN).andNot(instanceOfAny()).and(PyKeywordCompletionContributor.FIRST_ON_LINE),
           keywordProvider(TailType.SPACE, toImmutableSet("ctypedef")));
  }

  /**
   * PyFunction counts as a block owner, so instanceOfAny() alone would reject function bodies. The
   * OR with instanceOfAny(PyFunction, CythonClass) lets those bodies through while other block
   * bodies stay excluded.
   */
  private void registerCdefKeywords() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
             .and(FILE_PATTERN)
             .and(StandardPatterns.or(instanceOfAny(PyFunction.class, CythonClass.class), StandardPatterns.not(instanceOfAny())))
             .and(PyKeywordCompletionContributor.FIRST_ON_LINE),
           keywordProvider(TailType.SPACE, toImmutableSet("cdef", "cpdef")));
  }

  /**
   * These rules have no block-owner check, so DEF, IF, ELIF and ELSE are offered first on any
   * line, nested or not.
   */
  private void registerPreprocessorKeywords() {
    // One pattern shared by the three rules below, which differ only in their tail.
    final PsiElementPattern.Capture<PsiElement> outset =
      PlatformPatterns.psiElement().and(FILE_PATTERN).and(PyKeywordCompletionContributor.FIRST_ON_LINE);
    // DEF NAME = VALUE
    extend(CompletionType.BASIC, outset, keywordProvider(TailType.SPACE, toImmutableSet("DEF")));
    // IF/ELIF EXPRESSION:
    extend(CompletionType.BASIC, outset, keywordProvider(TailType.NONE, toImmutableSet("IF", "ELIF")));
    // ELSE:
    extend(CompletionType.BASIC, outset, keywordProvider(TailType.CASE_COLON, toImmutableSet("ELSE")));
  }

  /**
   * These rules chain through the previous non-whitespace leaf. For "cdef public |" that leaf is
   * "public", which keywordFilter accepts, so api and struct/union/enum/packed/class are offered,
   * but not extern/public/readonly again. "extern |" offers from.
   */
  private void registerModifierKeywords() {
    // cdef|cpdef [extern|public|readonly] ...
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().and(FILE_PATTERN)
             .and(PlatformPatterns.psiElement().afterLeafSkipping(PlatformPatterns.psiElement().whitespace(),
                                                                  PlatformPatterns.psiElement().withElementType(CDEF_TOKENS))),
           keywordProvider(TailType.SPACE, CythonNames.VISIBILITY_MODIFIERS));
    // [cdef|cpdef] [public] (api): ...
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().and(FILE_PATTERN)
             .and(PlatformPatterns.psiElement().afterLeafSkipping(PlatformPatterns.psiElement().whitespace(),
                                                                  StandardPatterns.or(PlatformPatterns.psiElement().withElementType(CDEF_TOKENS),
                                                                                      keywordFilter(CythonNames.VISIBILITY_MODIFIERS)))),
           keywordProvider(TailType.SPACE, toImmutableSet("api")));
    // [cdef|cpdef] [public] [api] struct/union/enum/packed/class/...
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().and(FILE_PATTERN)
             .and(PlatformPatterns.psiElement().afterLeafSkipping(PlatformPatterns.psiElement().whitespace(),
                                                                  StandardPatterns.or(PlatformPatterns.psiElement().withElementType(CDEF_TOKENS),
                                                                                      keywordFilter(CythonNames.VISIBILITY_MODIFIERS),
                                                                                      PlatformPatterns.psiElement().withText("api")))),
           keywordProvider(TailType.SPACE, toImmutableSet("struct", "union", "enum", "packed", "class")));
    // extern from "<nocompletion>": ...
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().and(FILE_PATTERN)
             .and(PlatformPatterns.psiElement().afterLeafSkipping(PlatformPatterns.psiElement().whitespace(),
                                                                  keywordFilter(toImmutableSet("extern")))),
           keywordProvider(TailType.SPACE, toImmutableSet("from")));
  }

  /**
   * Matches any depth inside a CythonNameDecl, not only the first word, and has no line-start
   * check.
   */
  private void registerCallingConventionKeywords() {
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().and(FILE_PATTERN).inside(CythonNameDecl.class),
           keywordProvider(TailType.SPACE, CythonNames.CALLING_CONVENTIONS));
  }

  /**
   * Guava keeps the first-seen order, drops duplicates and rejects null elements with an
   * exception.
   */
  private static <T> ImmutableSet<T> toImmutableSet(T ... elements) {
    return ImmutableSet.copyOf(elements);
  }

  // Matches elements whose text is one of the given keywords
  private static ElementPattern<Object> keywordFilter(final Collection<String> keywords) {
    // Compares the whole text of the element, so only an exact keyword matches and "publics" is
    // rejected.
    return new FilterPattern(new ElementFilter() {
      public boolean isAcceptable(Object element, PsiElement context) {
        if (element instanceof PsiElement) {
          final PsiElement psi = (PsiElement) element;
          return keywords.contains(psi.getText());
        }
        return false;
      }

      // Returning true skips the class pre-check, so isAcceptable decides every case.
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  /**
   * A null parent matches none of these checks, so the method returns false.
   */
  private static boolean isBlockOwner(PsiElement parent) {
    return (parent instanceof PyIfStatement ||
            parent instanceof PyWhileStatement ||
            parent instanceof PyForStatement ||
            parent instanceof PyTryExceptStatement ||
            parent instanceof PyWithStatement ||
            parent instanceof PyFunction ||
            parent instanceof PyClass ||
            parent instanceof CythonStructOrUnion ||
            parent instanceof CythonCdefBlock ||
            parent instanceof CythonEnum
    );
  }

  // With no classes given, matches elements whose parent is not a block owner
  private static ElementPattern<Object> instanceOfAny(final Class ... instanceOfAny) {
    // With no classes given the test flips: it passes when the parent is not a block owner. With
    // classes, the parent must be an instance of one of them.
    final boolean instanceOfNone = instanceOfAny.length == 0;
    return new FilterPattern(new ElementFilter() {
      public boolean isAcceptable(Object element, PsiElement context) {
        if (element instanceof PsiElement) {
          PsiElement parent = ((PsiElement) element).getParent();
          return instanceOfNone ? !isBlockOwner(parent) : PsiTreeUtil.instanceOf(parent, instanceOfAny);
        }
        return false;
      }

      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  /**
   * The provider ignores the parameters and context, so the pattern alone decides when these
   * keywords appear. The sets are added in the order they were passed.
   */
  private static CompletionProvider<CompletionParameters> keywordProvider(final TailType tailType, final Collection<String> ... keywordSets) {
    return new CompletionProvider<CompletionParameters>() {
      public void addCompletions(CompletionParameters parameters,
                                 ProcessingContext context,
                                 CompletionResultSet result) {
        for (Collection<String> keywords : keywordSets) {
          addKeywordElements(result, tailType, keywords);
        }
      }
    };
  }

  /**
   * Each keyword becomes its own lookup item, decorated so that accepting it also inserts the
   * given tail.
   */
  private static void addKeywordElements(CompletionResultSet result, TailType tailType, Collection<String> keywordsIn) {
    for (String keyword : keywordsIn) {
      result.addElement(TailTypeDecorator.withTail(new PythonLookupElement(keyword, true, null), tailType));
    }
  }
}
