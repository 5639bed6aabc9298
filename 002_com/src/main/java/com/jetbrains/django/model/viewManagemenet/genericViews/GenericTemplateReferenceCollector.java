/*
 * Adds Django generic views to template reference collection. Each visited class that has
 * ANY_OBJECT_MIXIN among its ancestors, and that has both a model name and an app name, is
 * recorded under the template path its model implies. The superclass visit runs for every class
 * afterwards.
 */
package com.jetbrains.django.model.viewManagemenet.genericViews;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

class GenericTemplateReferenceCollector extends TemplateReferenceCollector {

  @Override
  public void visitPyClass(final PyClass genericViewClass) {
    List<PyClass> parents = genericViewClass.getAncestorClasses(TypeEvalContext.deepCodeInsight());
    if (NameResolverTools.isElementWithName(parents, DjangoFQNamesProvider.ANY_OBJECT_MIXIN)) {
      GenericTemplateClassInfo viewInfo = new GenericTemplateClassInfo(genericViewClass);
      String modelName = viewInfo.getModelName();
      String appName = viewInfo.getAppName();
      // Example: app blog, model BlogPost and suffix _detail give blog/blogpost_detail.html. An
      // empty app name gives /blogpost_detail.html.
      if (modelName != null && appName != null) {
        myReferences.putValue(
          String.format("%s/%s%s.html", appName, modelName, viewInfo.getViewSuffix()),
          genericViewClass
        );
      }
    }
    super.visitPyClass(genericViewClass);
  }
}
