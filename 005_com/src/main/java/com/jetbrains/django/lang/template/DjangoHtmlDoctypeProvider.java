/*
 * Finds the doctype for an HTML file that holds Django template content. It checks the file's own
 * document prolog first, then the XML documents that DjangoHtmlDocumentVisitor visits, and returns
 * null when none has a doctype.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.xml.util.HtmlDoctypeProvider;

public class DjangoHtmlDoctypeProvider implements HtmlDoctypeProvider {
  @Override
  public XmlDoctype getDoctype(XmlFile xmlFile) {
    final XmlDoctype doctype = findDoctype(xmlFile.getDocument());
    if (doctype != null) return doctype;
    final DjangoTemplateDescriptorProvider.DjangoHtmlDocumentVisitor visitor =
      new DjangoTemplateDescriptorProvider.DjangoHtmlDocumentVisitor();
    xmlFile.accept(visitor);
    // Null documents are skipped, and the earliest visited document with a doctype wins.
    for (XmlDocument document : visitor.getVisitedXmlDocument()) {
      if (document == null) continue;
      final XmlDoctype doctype1 = findDoctype(document);
      if (doctype1 != null) {
        return doctype1;
      }
    }
    return null;
  }

  private XmlDoctype findDoctype(final XmlDocument document) {
   return document.getProlog().getDoctype();
 }

}
