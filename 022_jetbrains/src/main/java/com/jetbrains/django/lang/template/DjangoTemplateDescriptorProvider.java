/*
 * Supplies HTML5 element descriptors for tags in Django template files that declare no doctype of
 * their own. When the file has a Django template root, a hierarchy visitor walks it and records
 * files. The first recorded file whose HTML part is an HTML5 document lends its default namespace
 * descriptor, which then resolves the tag. Files with a doctype, files without a Django root, and
 * cases where no HTML5 document is found all return null.
 */
package com.jetbrains.django.lang.template;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.XmlNSDescriptorImpl;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateHierarchyVisitor;

import java.util.Collection;

public class DjangoTemplateDescriptorProvider implements XmlElementDescriptorProvider {
  public XmlElementDescriptor getDescriptor(XmlTag tag) {
    // The Django root of the same view provider; null when the file is not a Django template.
    final PsiFile djangoFile = tag.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
    final PsiFile containingFile = tag.getContainingFile();
    if (djangoFile != null && containingFile instanceof XmlFile) {
      final XmlDocument fileDocument = ((XmlFile)containingFile).getDocument();
      if (fileDocument != null) {
        XmlProlog prolog = fileDocument.getProlog();
        XmlDoctype doctype = prolog.getDoctype();
        // A doctype in the file itself settles the HTML flavour, so this provider steps aside.
        if (doctype != null) {
          return null;
        }
      }
      DjangoHtmlDocumentVisitor visitor = new DjangoHtmlDocumentVisitor();
      djangoFile.accept(visitor);

      // Only the first HTML5 document found is used, because the loop returns on it in either
      // branch.
      for (XmlDocument document : visitor.getVisitedXmlDocument()) {
        if (document == null || !HtmlUtil.isHtml5Document(document)) continue;
        XmlNSDescriptor htmlNSDescriptor = ((XmlNSDescriptor)document.getDefaultNSDescriptor(tag.getNamespace(), false));
        if (htmlNSDescriptor == null) {
          return null;
        }
        // The schema-based implementation is queried by local name and namespace; other
        // descriptors are queried with the tag itself.
        return htmlNSDescriptor instanceof XmlNSDescriptorImpl ? ((XmlNSDescriptorImpl)htmlNSDescriptor)
          .getElementDescriptor(tag.getLocalName(), tag.getNamespace()) : htmlNSDescriptor.getElementDescriptor(tag);
      }
    }
    return null;
  }

  static class DjangoHtmlDocumentVisitor extends DjangoTemplateHierarchyVisitor {
    public Collection<XmlDocument> getVisitedXmlDocument() {
      // The transformed collection is a lazy view, so each file's HTML document is looked up only
      // when iterated. Files without an HTML part map to null, which the caller skips.
      return Collections2.transform(myVisitedFiles, new Function<PsiFile, XmlDocument>() {
        @Override
        public XmlDocument apply(PsiFile input) {
          final XmlFile xmlFile = (XmlFile)input.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
          if (xmlFile != null) {
            return xmlFile.getDocument();
          }
          return null;
        }
      });
    }
  }
}
