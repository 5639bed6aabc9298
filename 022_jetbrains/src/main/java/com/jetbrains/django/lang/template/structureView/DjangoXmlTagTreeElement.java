/*
 * A structure view node for an XML tag in a Django template, whose children mix XML tags with the
 * named Django tags inside template-language fragments. getInnerChildren walks the descendants: an
 * XML tag is kept and not entered, an outer-language fragment is searched for Django tags, and
 * anything else is entered. The kept elements, in the order found, are mapped to
 * DjangoXmlTagTreeElement or DjangoTagTreeElement. Deeper levels appear when each child's own
 * getChildrenBase runs.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlTagTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoXmlTagTreeElement extends XmlTagTreeElement {

  public DjangoXmlTagTreeElement(@NotNull XmlTag tag) {
    super(tag);
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return getInnerChildren(getElement());
  }

  public static Collection<StructureViewTreeElement> getInnerChildren(final PsiElement element) {
    final List<PsiElement> result = Lists.newArrayList();

    // A null or invalid element gives an empty collection.
    if (element != null && element.isValid()) {
      element.acceptChildren(new PsiElementVisitor() {
        @Override
        public void visitElement(PsiElement element1) {
          // The tag's own children are not gathered here; they come when that tag's node is
          // expanded.
          if (element1 instanceof XmlTag) {
            result.add(element1);
          } else if (element1 instanceof OuterLanguageElement && element1.getContainingFile().getViewProvider() instanceof TemplateLanguageFileViewProvider) {
            // The view-provider check above is what the cast in processDjangoInjection depends on.
            processDjangoInjection(element1, result);
          } else {
            // Neither a tag nor a fragment, so the same visitor goes one level deeper.
            element1.acceptChildren(this);
          }
        }
      });
    }

    return createStructureViewTreeElements(result);
  }

  /**
   * Callers must pass an element whose file uses a TemplateLanguageFileViewProvider, or the cast
   * fails. For every Django element inside the fragment, all DjangoTagElementImpl elements under
   * it are scanned, and only named ones are appended to the result.
   */
  public static void processDjangoInjection(PsiElement element, List<PsiElement> result) {
    final List<PsiElement> list = DjangoTemplatePsiUtil
      .findAllDjangoElementsInsideOuterLanguageElement(element, (TemplateLanguageFileViewProvider)element.getContainingFile().getViewProvider());

    for (PsiElement el : list) {
      final Collection<DjangoTagElementImpl> djangoTags = PsiTreeUtil.collectElementsOfType(el, DjangoTagElementImpl.class);

      for (DjangoTagElementImpl tagElement : djangoTags) {
        if (isNamedTag(tagElement)) {
          result.add(tagElement);
        }
      }
    }
  }

  /**
   * findChildOfType searches all descendants, not only direct children, so a name nested deeper
   * still counts.
   */
  private static boolean isNamedTag(DjangoTagElementImpl tagElement) {
    return PsiTreeUtil.findChildOfType(tagElement, DjangoTagName.class) != null;
  }

  /**
   * Keeps the list order. getInnerChildren only adds XmlTag and DjangoTagElementImpl elements, so
   * the exception below is reached only when another caller passes other types.
   */
  public static Collection<StructureViewTreeElement> createStructureViewTreeElements(List<PsiElement> result) {
    return ContainerUtil.map2List(result, new Function<PsiElement, StructureViewTreeElement>() {
      @Override
      public StructureViewTreeElement fun(PsiElement element) {
        if (element instanceof XmlTag) {
          return new DjangoXmlTagTreeElement((XmlTag) element);
        } else if (element instanceof DjangoTagElementImpl) {
          return new DjangoTagTreeElement((DjangoTagElementImpl) element);
        }else {
          throw new IllegalStateException("should be one of two types");
        }
      }
    });
  }
}
