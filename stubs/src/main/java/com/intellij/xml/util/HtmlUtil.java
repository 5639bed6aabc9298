// Stand-in for the IDE host: HTML helpers (link tags of a page, the document of a page).
package com.intellij.xml.util;

import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;

public final class HtmlUtil {
  private HtmlUtil() {
  }

  /** Whether the document declares HTML5 (its doctype is "<!DOCTYPE html>"). */
  public static boolean isHtml5Document(XmlDocument document) {
    com.intellij.psi.xml.XmlProlog prolog = document.getProlog();
    com.intellij.psi.xml.XmlDoctype doctype = prolog == null ? null : prolog.getDoctype();
    return doctype != null && doctype.getText() != null && doctype.getText().replaceAll("\\s+", " ").trim().equalsIgnoreCase("<!DOCTYPE html>");
  }

  /** The document itself: no template language wraps a page here. */
  public static XmlDocument getRealXmlDocument(XmlDocument document) {
    return document;
  }

  /** Hands every link tag of the page whose rel names a stylesheet to processor, in document order. */
  public static void processLinks(XmlFile file, Processor<XmlTag> processor) {
    XmlDocument document = file.getDocument();
    XmlTag root = document == null ? null : document.getRootTag();
    if (root != null) processLinks(root, processor);
  }

  private static boolean processLinks(XmlTag tag, Processor<XmlTag> processor) {
    if ("link".equalsIgnoreCase(tag.getName())) {
      String rel = tag.getAttributeValue("rel");
      if (rel != null && rel.toLowerCase().contains("stylesheet") && !processor.process(tag)) return false;
    }
    for (XmlTag subTag : tag.getSubTags()) {
      if (!processLinks(subTag, processor)) return false;
    }
    return true;
  }
}
