/*
 * Resolves and completes variables in Django and Jinja2 templates, building on the Jinja2 variable
 * reference base. Completion gathers names from variable-declaring tags, two fixed settings names
 * and the template's render context into one map keyed by lookup string. Resolution of a value
 * expression goes through DefaultViewManager, either from a resolved declaration or from the
 * declared lookup of the variable.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.jinja.psi.Jinja2NamedExpressionImpl;
import com.intellij.jinja.ref.Jinja2TemplateVariableReferenceBase;
import com.intellij.jinja.template.Jinja2TemplateElementGenerator;
import com.intellij.jinja.template.psi.PyTypeComputable;
import com.intellij.jinja.template.psi.VariableDeclarationProcessor;
import com.intellij.jinja.util.Jinja2PsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.model.viewManagemenet.defaultViews.DefaultViewManager;
import com.jetbrains.python.psi.PyExpression;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableReference extends Jinja2TemplateVariableReferenceBase {

  public VariableReference(@NotNull PsiElement element) {
    super(element);
  }

  public VariableReference(@NotNull PsiElement element, PsiReference contextReference) {
    super(element, contextReference);
  }

  @Override
  @Nullable
  public PyExpression getValueExpressionByDeclaringElement(@Nullable PsiElement resolve) {
    return DefaultViewManager.getValueExpressionByDeclaringElement(resolve);
  }

  @NotNull
  @Override
  @SuppressWarnings("RefusedBequest")
  public Object[] getVariants() {
    // Keyed by lookup string, so each name appears once in the result.
    final Map<String, LookupElement> result = new HashMap<String, LookupElement>();
    final CompletionProcessor processor = new CompletionProcessor();

    // Tag-declared names are added first, so they take precedence over a fixed or context entry
    // with the same name.
    processVariableDeclaringTags(processor, myElement, getMyContextReference());

    addElements(result, processor.getResult());
    Collection<LookupElement> pyVariants = Arrays.<LookupElement>asList(
      LookupElementBuilder.create("STATIC_URL"),
      LookupElementBuilder.create("MEDIA_URL")
    );
    addElements(result, pyVariants);

    final PsiFile file = Jinja2PsiUtil.Companion.getFile(myElement);
    final Collection<LookupElement> variants = TemplateParametersEvaluator.getTemplateContext(file);
    addElements(result, variants);

    // HashMap values come back in no fixed order.
    final Object[] o = result.values().toArray();
    return o;
  }

  /**
   * Keeps the first item seen for each lookup string and drops later duplicates.
   */
  private static void addElements(Map<String, LookupElement> result, Collection<LookupElement> variants) {
    for (final LookupElement item : variants) {
      if (!result.containsKey(item.getLookupString())) {
        result.put(item.getLookupString(), item);
      }
    }
  }

  @SuppressWarnings({"RefusedBequest", "AutoBoxing"})
  public static class CompletionProcessor implements VariableDeclarationProcessor {
    private final Set<LookupElement> myResult = new HashSet<>();

    @Override
    public boolean processVariableDeclaration(String name,
                                              PsiElement declaringElement,
                                              PyTypeComputable typeComputable) {
      myResult.add(LookupElementBuilder.create(name).withIcon(declaringElement.getIcon(0)));
      // Returning true lets processing continue, so every declaration is collected.
      return true;
    }

    @Override
    public String getTargetName() {
      return null;
    }

    public Set<LookupElement> getResult() {
      return myResult;
    }
  }

  /**
   * Renames by building a fresh variable reference with the new name and putting it in place of
   * the current element. The result is the replacement element.
   */
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    final Jinja2TemplateElementGenerator elementGenerator = Jinja2TemplateElementGenerator.Companion.getInstance(myElement.getProject());
    final PsiElement reference = elementGenerator.createVariableReference(newElementName);
    return myElement.replace(reference);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (element instanceof PsiFile) {
      return false;
    }
    final PsiElement resolve = resolve();
    if (resolve == element) {
      return true;
    }
    if (resolve != null && element instanceof Jinja2NamedExpressionImpl) {
      for (PsiElement psiElement : resolve.getChildren()) {
        if (psiElement == element) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  @Override
  public PyExpression resolveTypeValueExpression() {
    final PsiElement type = resolveRenderParameter(myElement);
    final PyExpression expression = DefaultViewManager.getValueExpressionByDeclaringElement(type);
    return expression;

  }

  @Nullable
  private PsiElement resolveRenderParameter(@NotNull PsiElement variable) {
    final LookupElement name = getDeclaredLookup(variable);
    if (name == null) {
      return null;
    }
    return name.getPsiElement();
  }
}
