/*
 * Locates the html, head, body and style tags of a markup document. Except for the body lookup, it
 * first swaps a template-language file's document for its template file's document when that file
 * is an XmlFile. Tag names are compared case-sensitively only for XHTML and JSPX file types, and
 * otherwise case is ignored. The html and head lookups check the root tag, then its direct
 * children, then the root's following siblings, because the html element need not be the root tag.
 */
package com.intellij.psi.css;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.templateLanguages.TemplateLanguageUtil;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AbstractTagUtil {
  @NonNls private static final String[] HTML_TAG_NAME = {"html"};
  @NonNls private static final String[] HEAD_TAG_NAME = {"head"};

  @Nullable
  private static XmlDocument getRealXmlDocument(@Nullable XmlDocument doc) {
    if (doc == null) return null;
    final PsiFile containingFile = doc.getContainingFile();
    final PsiFile templateFile = TemplateLanguageUtil.getTemplateFile(containingFile);
    if (templateFile instanceof XmlFile) {
      final XmlFile xmlFile = (XmlFile)templateFile;
      return xmlFile.getDocument();
    }
    return doc;
  }

  @Nullable
  public static XmlTag findGenericHtmlTag(@NotNull XmlDocument doc) {
    final XmlDocument _doc = getRealXmlDocument(doc);
    if (_doc == null) return null;
    XmlTag startTag = _doc.getRootTag();
    if (startTag == null) return null;
    boolean caseSensitive = isCaseSensitive(_doc.getContainingFile().getFileType());

    if (!compareTagName(startTag, "html", caseSensitive)) {
      startTag = findSubTagWithName( startTag, HTML_TAG_NAME, caseSensitive );

      if (startTag == null) {
        // This root is the same one checked for null above, so it is non-null here.
        for(PsiElement child = _doc.getRootTag().getNextSibling(); child != null; child = child.getNextSibling()) {
          if (child instanceof XmlTag && compareTagName((XmlTag)child, "html", caseSensitive)) {
            return (XmlTag)child;
          }
        }
        return null;
      }
    }
    return startTag;
  }

  /**
   * Runs the same html search as findGenericHtmlTag, then returns the matching head child of that
   * tag, or null.
   */
  @Nullable public static XmlTag findGenericHeadTag( @NotNull XmlDocument doc ) {
    final XmlDocument _doc = getRealXmlDocument(doc);
    if (_doc == null) return null;
    XmlTag startTag = _doc.getRootTag();
    if ( startTag == null ) return null;
    boolean caseSensitive = isCaseSensitive(_doc.getContainingFile().getFileType());

    if (!compareTagName(startTag, "html", caseSensitive)) {
      startTag = findSubTagWithName(startTag, HTML_TAG_NAME, caseSensitive);

      if (startTag == null) {
        for(PsiElement child = _doc.getRootTag().getNextSibling(); child != null; child = child.getNextSibling()) {
          if (child instanceof XmlTag && compareTagName((XmlTag)child, "html", caseSensitive)) {
            return findSubTagWithName((XmlTag)child, HEAD_TAG_NAME, caseSensitive);
          }
        }
        return null;
      }
    }
    return findSubTagWithName( startTag, HEAD_TAG_NAME, caseSensitive );
  }

  /**
   * Checks only direct children, in document order, and returns the first match.
   */
  private static XmlTag findSubTagWithName( XmlTag startTag, String[] names, boolean caseSensitive ) {
    for( XmlTag subTag:startTag.getSubTags() ) {
      for( String name1 : names ) {
        if (compareTagName(subTag, name1, caseSensitive)) return subTag;
      }
      String name = subTag.getName();
      if ("head".equals(name)) return subTag;
    }
    return null;
  }

  private static boolean compareTagName(XmlTag tag, @NonNls String name, boolean caseSensitive) {
    String tagName = tag.getName();
    // The case-insensitive branch treats a null tag name as no match; in the case-sensitive
    // branch, equals returns false for null.
    return (caseSensitive)? name.equals(tagName):tagName != null?name.equalsIgnoreCase(tagName):false;
  }

  /**
   * Unlike the other finders, this uses the document as given, without the template swap, and
   * looks only among the root's subtags.
   */
  public static XmlTag findGenericBodyTag(XmlDocument document) {
    final XmlTag rootTag = document.getRootTag();
    if (rootTag == null) return null;

    return rootTag.findFirstSubTag("body");
  }

  public static boolean isCaseSensitive( FileType fileType ) {
    return (fileType == StdFileTypes.XHTML || fileType == StdFileTypes.JSPX);
  }

  @Nullable
  public static XmlTag findStyleTag(XmlDocument document) {
    // Searches the root and its following siblings first, then, if that fails, the root's
    // children.
    final XmlDocument _document = getRealXmlDocument(document);
    if (_document == null) return null;
    XmlTag rootTag = _document.getRootTag();

    XmlTag tag = doFindStyleTag(rootTag);
    if (tag == null && rootTag != null) {
      tag = doFindStyleTag(rootTag.getFirstChild());
    }
    return tag;
  }


  private static XmlTag doFindStyleTag(PsiElement startElement) {
    for(PsiElement element = startElement;element != null; element = element.getNextSibling()) {
      if (element instanceof XmlTag) {
        final XmlTag tag = (XmlTag)element;
        String tagName = tag.getLocalName();
        // HTML tags and prefixed tags are lowercased, so <STYLE> matches in HTML, while other XML
        // tags must be named exactly style.
        if (element instanceof HtmlTag || tag.getNamespacePrefix().length() > 0) tagName = tagName.toLowerCase();
        if ("style".equals(tagName))
        /* maybe should check that doesn't have type attribute */
        {
          return tag;
        }
      }
    }
    return null;
  }
}
