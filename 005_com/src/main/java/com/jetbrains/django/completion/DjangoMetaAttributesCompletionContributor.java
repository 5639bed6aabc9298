/*
 * Completes Meta option names typed as a bare name in the body of a class Meta nested inside a
 * Django model class. The pattern limits completion to a reference used as a statement directly in
 * a class body, and the provider then checks the Meta and model nesting. Names come from
 * DEFAULT_NAMES in Django's options module when it can be found in the roots, and otherwise from
 * the built-in list.
 */
package com.jetbrains.django.completion;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoMeta;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoMetaAttributesCompletionContributor extends CompletionContributor {

  /**
   * Fallback names, used when the options module is not found or its DEFAULT_NAMES yields no
   * values.
   */
  private static final List<String> metaAttributeNames = Lists.newArrayList(
    "verbose_name", "verbose_name_plural", "db_table", "ordering", "unique_together", "permissions", "get_latest_by",
    "order_with_respect_to", "app_label", "db_tablespace", "abstract", "managed", "proxy", "auto_created"
  );

  public DjangoMetaAttributesCompletionContributor() {
    // The chain of parents is reference, expression statement, statement list and then class, so
    // only a bare name written directly in a class body matches.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParents(PyReferenceExpression.class, PyExpressionStatement.class, PyStatementList.class, PyClass.class),
           new CompletionProvider<CompletionParameters>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               if (!DjangoFacet.isPresent(parameters.getPosition())) return;
               final PyClass cls = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyClass.class);
               // The Meta class must itself sit inside a model class, as in class
               // Book(models.Model) containing class Meta with ord typed at the caret. The model
               // is taken as the nearest class enclosing Meta.
               if (DjangoMeta.isMetaClass(cls) &&
                   DjangoModel.isDjangoModelDescendant(PsiTreeUtil.getParentOfType(cls, PyClass.class)))
               {
                 for (String attrName : getMetaAttributeNames(parameters.getPosition())) {
                   result.addElement(LookupElementBuilder.create(attrName));
                 }
               }
             }
           });
  }

  // Prefers DEFAULT_NAMES from django.db.models.options, falling back to the built-in list
  private static List<String> getMetaAttributeNames(final PsiElement context) {
    final PsiFile file = DjangoPsiUtil.findFileInRoots("django.db.models.options", context);
    if (file instanceof PyFile) {
      // Collects the values assigned to DEFAULT_NAMES at file level. A null or empty result keeps
      // the fallback list.
      final List<PyExpression> attrValues = PyPsiUtils.getAttributeValuesFromFile((PyFile) file, "DEFAULT_NAMES");
      if (attrValues != null && !attrValues.isEmpty()) {
        // Converts the collected expressions to their string values, which become the completion
        // names.
        return PyPsiUtils.getStringValues(attrValues.toArray(new PyExpression[attrValues.size()]));
      }
    }
    return metaAttributeNames;
  }
}
