package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;

/**
 * An id selector (#name); it matches a tag as a class selector does, on the id attribute.
 */
final class CssIdSelectorImpl extends CssElementImpl implements CssIdSelector {
  CssIdSelectorImpl() {
    super(CssElementTypes.CSS_ID_SELECTOR);
  }

  public String getName() {
    String text = getText();
    return UnicodeUtil.transformUnicodes(text.startsWith("#") ? text.substring(1) : text);
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    return CssClassImpl.doCheckForMatch(tag, "id", getName(), resolver);
  }
}
