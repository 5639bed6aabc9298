package com.intellij.psi.css.resolve;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

/**
 * The application service that works out which CSS declarations apply to a tag.
 */
public abstract class CssResolveManager {
  public static CssResolveManager getInstance() {
    return ServiceManager.getService(CssResolveManager.class);
  }

  public abstract CssResolver getNewResolver();

  public abstract CssDeclaration[] resolve(XmlTag contextTag, XmlFile[] cssFiles, CssStylesheet defaultStylesheet);
}
