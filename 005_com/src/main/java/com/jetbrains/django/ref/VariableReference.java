/*
 * Resolves a variable name in a Django template to the place it is declared. Without a base
 * reference, that means earlier tags in the same template; with one, it means the tags of the
 * template the base reference points to. Resolution, type lookup and completion all pass through
 * processDeclarations, which feeds declarations to a VariableDeclarationProcessor. The three
 * nested processors behave differently: one stops at the first name match, one keeps the last type
 * match, and one collects every name. Names that no tag declares are looked up in the context of
 * the first TemplateContextProvider extension that returns one. resolve uses that context as a
 * fallback, while resolveType consults it first.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.Collection;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableReference extends BaseReference implements TypedReference {
  /**
   * Null when the variable belongs to the current template. Otherwise the template this reference
   * resolves to supplies the declarations.
   */
  private final PsiReference baseReference;

  public VariableReference(@NotNull final PsiElement element) {
    super(element);
    this.baseReference = null;
  }

  public VariableReference(final PsiElement myElement, final PsiReference baseReference) {
    super(myElement);
    this.baseReference = baseReference;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    ResolveProcessor processor = new ResolveProcessor(myElement.getText());
    processDeclarations(processor);
    // A declaration found in the templates wins. The provider context is used only when no
    // declaration matches.
    return processor.getResult() != null ? processor.getResult() : contextElement();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Any file is rejected before resolving.
    if (element instanceof PsiFile) {
      return false;
    }
    PsiElement resolveResult = resolve();
    if (resolveResult == element) return true;

    // A named expression also matches when it is a direct child of the resolved element, so a
    // declaration that wraps it still counts.
    if (resolveResult != null && element instanceof DjangoNamedExpressionImpl) {
      for (PsiElement loop: resolveResult.getChildren()) {
        if (loop == element) return true;
      }
    }
    return false;
  }

  /**
   * Providers are asked in extension order, but only the first one that returns a non-null
   * collection is searched. The break ends the loop even when that collection has no match. Within
   * it, an entry counts only if its lookup string equals the reference text and its object is a
   * PsiElement.
   */
  @Nullable
  private PsiElement contextElement() {
    final PsiFile file = DjangoPsiUtil.getFile(myElement);
    for(TemplateContextProvider contextProvider: Extensions.getExtensions(TemplateContextProvider.EP_NAME)) {
      Collection<LookupElement> context = contextProvider.getTemplateContext(file);
      if (context != null) {
        for (LookupElement e: context) {
          if (myElement.getText().equals(e.getLookupString())) {
            final Object object = e.getObject();
            if (object instanceof PsiElement) {
              return (PsiElement) object;
            }
          }
        }
        break;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public PyType resolveType() {
    // The context is checked first. If the context element is a dict key or keyword name, the type
    // comes from its value; for example, {'user': request.user} gives 'user' the type of
    // request.user.
    PyExpression typeExpression = resolveTypeValueExpression(contextElement());
    if (typeExpression != null) {
      return typeExpression.getType(TypeEvalContext.slow());
    }
    final ResolveTypeProcessor processor = new ResolveTypeProcessor(myElement.getText());
    processDeclarations(processor);
    // Otherwise the type of the matching declaration's tag is used. ResolveTypeProcessor never
    // stops the walk, so the last match processed wins.
    return processor.getResult() != null ? processor.getResult().getSecond() : null;
  }

  @Nullable
  public PyExpression resolveTypeValueExpression() {
    return resolveTypeValueExpression(contextElement());
  }

  /**
   * Returns the value of the dict entry or keyword argument whose child the element is. Otherwise
   * it returns the element itself if it is an expression, and null for anything else, including
   * null input.
   */
  @Nullable
  public static PyExpression resolveTypeValueExpression(@Nullable PsiElement element) {
    if (element != null) {
      if (element.getParent() instanceof PyKeyValueExpression) {
        return ((PyKeyValueExpression) element.getParent()).getValue();
      }
      else if (element.getParent() instanceof PyKeywordArgument) {
        return ((PyKeywordArgument) element.getParent()).getValueExpression();
      }
    }
    return element instanceof PyExpression ? (PyExpression) element : null;
  }

  @Override
  public PsiElement handleElementRename(@NotNull final String newElementName) throws IncorrectOperationException {
    // Replaces the whole reference element with a newly generated variable reference that carries
    // the new name.
    return myElement.replace(DjangoTemplateElementGenerator.getInstance(myElement.getProject()).createVariableReference(newElementName));
  }

  private void processDeclarations(VariableDeclarationProcessor processor) {
    if (baseReference == null) {
      // The local walk starts at the enclosing tag and moves back through its previous siblings.
      // Each tag goes to TagLibrary.processTagIfNotClosed with one shared nesting stack, and a
      // false result from that call ends the walk.
      PsiElement tag = PsiTreeUtil.getParentOfType(myElement, DjangoTagElementImpl.class);
      final PsiElement declaringTag = PsiTreeUtil.getParentOfType(myElement, VariableDeclaringTag.class);
      final Stack nestStack = new Stack();
      final TagLibrary lib = TagLibrary.getInstance(myElement.getProject());
      while(tag != null) {
        // The sibling's declaring child is compared with the reference's own declaring tag, to
        // tell when the visit is inside that same tag.
        final VariableDeclaringTag curDeclaringTag = PsiTreeUtil.getChildOfAnyType(tag, VariableDeclaringTag.class);
        if (!lib.processTagIfNotClosed(tag, nestStack, new SinglePassTagProcessor() {
          public boolean process(DjangoTagElementImpl tag) {
            // Returning true for these skipped tags keeps the walk going instead of ending it.
            if (curDeclaringTag == declaringTag && tag.getTextOffset() >= myElement.getTextOffset()) {
              return true;    // a variable can't reference another variable declared later in the same tag
            }
            if (tag instanceof VariableDeclaringTag) {
              VariableDeclaringTag declTag = (VariableDeclaringTag) tag;
              // A false return from the processor means it is finished, for example after
              // ResolveProcessor has found its name.
              if (!declTag.processVariableDeclarations(processor, true)) {
                return false;
              }
            }
            return true;
          }
        })) {
          break;
        }
        tag = tag.getPrevSibling();
      }
    } else {
      processReferencedDeclarations(processor);
    }
  }

  private void processReferencedDeclarations(VariableDeclarationProcessor processor) {
    // When the base reference does not resolve, no declarations are offered.
    PsiElement baseTemplate = baseReference.resolve();
    if (baseTemplate == null) {
      return;
    }
    // Every declaring tag in the base template is processed except the one that encloses the base
    // reference. The walk stops as soon as the processor returns false, and these tags get false
    // where the local walk passes true.
    VariableDeclaringTag baseDeclaringTag = PsiTreeUtil.getParentOfType(baseReference.getElement(), VariableDeclaringTag.class);
    Collection<VariableDeclaringTag> declaringTags = PsiTreeUtil.collectElementsOfType(baseTemplate, VariableDeclaringTag.class);
    for (VariableDeclaringTag declaringTag : declaringTags) {
      if (declaringTag != baseDeclaringTag) {
        if (!declaringTag.processVariableDeclarations(processor, false)) break;
      }
    }
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    // Completion merges locally declared names, the evaluated template context and the fixed names
    // STATIC_URL and MEDIA_URL. Using a hash set collapses entries that LookupElement equality
    // treats as the same.
    Set<LookupElement> variants = Sets.newHashSet();
    CompletionProcessor processor = new CompletionProcessor();
    processDeclarations(processor);
    variants.addAll(processor.getResult());
    variants.addAll(TemplateParametersEvaluator.getTemplateContext(DjangoPsiUtil.getFile(myElement)));
    variants.add(LookupElementBuilder.create("STATIC_URL"));
    variants.add(LookupElementBuilder.create("MEDIA_URL"));
    return variants.toArray();
  }

  /**
   * Stops the walk at the first declaration whose name equals the target and keeps that
   * declaration's target element.
   */
  private static class ResolveProcessor implements VariableDeclarationProcessor {
    private final String name;
    private PsiElement result;

    private ResolveProcessor(final String name) {
      this.name = name;
    }

    @Override
    public boolean processVariableDeclaration(String name, PsiElement target, VariableDeclaringTag tag) {
      if (name.equals(this.name)) {
        result = target;
        return false;
      }
      return true;
    }

    @Override
    public String getTargetName() {
      return name;
    }

    public PsiElement getResult() {
      return result;
    }

  }

  /**
   * Ignores the target name, which is why getTargetName returns null, and never stops the walk. It
   * records every declared name with its target's icon.
   */
  public static class CompletionProcessor implements VariableDeclarationProcessor {
    private final Set<LookupElement> results = CollectionFactory.hashSet();

    @Override
    public boolean processVariableDeclaration(final String name, PsiElement target, VariableDeclaringTag tag) {
      results.add(LookupElementBuilder.create(name).withIcon(target.getIcon(4)));
      return true;
    }

    @Override
    public String getTargetName() {
      return null;
    }

    public Set<LookupElement> getResult() {
      return results;
    }
  }

  /**
   * Keeps walking after a match, so a later declaration of the same name overwrites an earlier
   * one. The type comes from the declaring tag, not from the target element.
   */
  public static class ResolveTypeProcessor implements VariableDeclarationProcessor {
    private Pair<String, PyType> result;
    private final String name;

    public ResolveTypeProcessor(final String name) {
      this.name = name;
    }

    @Override
    public boolean processVariableDeclaration(String name, PsiElement target, VariableDeclaringTag tag) {
      if (this.name.equals(name)) {
        result = Pair.create(name, tag.computeVariableType());
      }
      return true;
    }

    @Override
    public String getTargetName() {
      return name;
    }

    public Pair<String, PyType> getResult() {
      return result;
    }

  }
}
