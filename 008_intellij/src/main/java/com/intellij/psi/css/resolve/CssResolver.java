package com.intellij.psi.css.resolve;

/**
 * Works out which declarations apply to an HTML tag; the selectors ask it how to match classes and ids.
 */
public interface CssResolver {
  /** False when the resolver matches selectors whatever classes and ids they name. */
  boolean isCareAboutClasses();

  /** The attribute that holds the class names of the tags, when it is not "class"; null for "class". */
  String getResolvedAttrName();

  /** Hands the stylesheets of the page's style tags (and, withImports, its linked ones) to processor; true when any was found. */
  boolean processOneFile(com.intellij.psi.xml.XmlFile xmlFile, CssElementProcessor processor, boolean withImports);
}
