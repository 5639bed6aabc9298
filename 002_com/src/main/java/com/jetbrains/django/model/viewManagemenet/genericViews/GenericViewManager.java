/*
 * Supplies Django class-based generic views with a template reference collector and with
 * completion of template variables. getTemplateVariables searches up from a template link for a
 * class that has ANY_OBJECT_MIXIN among its ancestors. It reads that class's model and
 * context_object_name through GenericTemplateClassInfo. It then returns lookup elements for the
 * variables that the single-object and multiple-object mixins put in the template context. The
 * condition and the icon are stateless static fields shared by every instance.
 */
package com.jetbrains.django.model.viewManagemenet.genericViews;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.PyTypedLookupElement;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.django.model.viewManagemenet.ViewManager;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericViewManager implements ViewManager {
  private static final MyGenericViewCondition GENERIC_VIEW_CONDITION = new MyGenericViewCondition();
  private static final Icon ICON = AllIcons.Nodes.Variable;

  @Override
  @NotNull
  public TemplateReferenceCollector createCollector() {
    return new GenericTemplateReferenceCollector();
  }

  @Override
  @NotNull
  public Set<LookupElement> getTemplateVariables(@NotNull NavigatablePsiElement linkToTemplate) {
    // If no class in linkToTemplate's parent chain meets the view condition, no variables are
    // offered.
    final PyClass viewClass = PyUtil.as(PsiTreeUtil.findFirstParent(linkToTemplate, GENERIC_VIEW_CONDITION), PyClass.class);
    if (viewClass == null)
      return Collections.emptySet();

    GenericTemplateClassInfo info = new GenericTemplateClassInfo(viewClass);
    final PyClass modelClass = info.getModelClass();
    StringLiteralExpression contextObjectName = info.getContextObjectName();
    Set<LookupElement> result = new HashSet<LookupElement>();

    final List<PyClass> viewParents = viewClass.getAncestorClasses(TypeEvalContext.deepCodeInsight());
    PyClassType modelType = null;
    PyCollectionType modelCollectionType = null;
    // Both types are parsed by name in the model class's context; for example, a model Book gives
    // the types Book and "list of Book". If a parse fails or gives another kind of type, that type
    // stays null and addVariable falls back to an untyped entry.
    if (modelClass != null) {
      String modelClassName = modelClass.getName();
      if (modelClassName != null) {
        modelType = PyUtil.as(PyTypeParser.getTypeByName(modelClass, modelClassName), PyClassType.class);
        modelCollectionType = PyUtil.as(PyTypeParser.getTypeByName(modelClass, "list of " + modelClassName), PyCollectionType.class);
      }
    }
    String modelName = info.getModelName();
    // Single-object views get object plus one alias. The alias is context_object_name when it is
    // set, with its literal attached to the lookup element; otherwise it is the lowercased model
    // name, such as book.
    if (NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.SINGLE_OBJECT_MIXIN)) {
      addVariable(result, "object", modelType, null);
      if (contextObjectName != null)
        addVariable(result, contextObjectName.getStringValue(), modelType, contextObjectName);
      else if (modelName != null)
        addVariable(result, modelName, modelType, null);
    }

    // List views get object_list and the pagination variables. Their alias is context_object_name,
    // otherwise the model name plus _list, such as book_list. A view whose ancestors include both
    // mixins gets both sets.
    if (NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.MULTIPLE_OBJECT_MIXIN)) {
      addVariable(result, "object_list", modelCollectionType, null);
      addVariable(result, "is_paginated", PyTypeParser.getTypeByName(modelClass, "bool"), null);
      addVariable(result, "paginator", PyTypeParser.getTypeByName(modelClass, "django.core.paginator.Paginator"), null);
      addVariable(result, "page_obj", PyTypeParser.getTypeByName(modelClass, "django.core.paginator.Page"), null);

      if (contextObjectName != null)
        addVariable(result, contextObjectName.getStringValue(), modelCollectionType, contextObjectName);
      else if (modelName != null)
        addVariable(result, modelName + "_list", modelCollectionType, null);
    }

    return result;
  }

  /**
   * With a type, this adds a PyTypedLookupElement. Without one, it adds a plain lookup with the
   * same icon, bound to element when one is given so the entry points at that source.
   */
  private static void addVariable(@NotNull Collection<LookupElement> context, @NotNull String paramName, @Nullable PyType type, @Nullable
  PsiElement element) {
    if (type != null) {
      context.add(new PyTypedLookupElement(paramName, ICON, type, element));
    }
    else {
      LookupElementBuilder lookup;
      if (element != null)
        lookup = LookupElementBuilder.create(element, paramName);
      else
        lookup = LookupElementBuilder.create(paramName);
      context.add(lookup.withIcon(ICON));
    }
  }

  /**
   * Matches only PyClass elements whose ancestors include ANY_OBJECT_MIXIN, the same test the
   * collector applies before recording a template path.
   */
  private static class MyGenericViewCondition implements Condition<PsiElement> {
    @Override
    public boolean value(PsiElement element) {
      if (element instanceof PyClass) {
        final List<PyClass> viewParents = ((PyClass)element).getAncestorClasses(TypeEvalContext.deepCodeInsight());
        return NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.ANY_OBJECT_MIXIN);
      }
      return false;
    }
  }
}
