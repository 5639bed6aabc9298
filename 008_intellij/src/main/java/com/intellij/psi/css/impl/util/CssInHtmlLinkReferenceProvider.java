/*
 * Adds file references for the href of a stylesheet link tag in HTML. isSuitableAttribute decides
 * which attributes qualify, and doExtractReferences resolves their text as URL references whose
 * targets are limited to the CSS file type.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

public class CssInHtmlLinkReferenceProvider extends CssInHtmlReferenceProvider {
    @Override
    protected void doExtractReferences(final String _text, final PsiElement psiElement, final List<PsiReference> result, final int offset) {
        // Only the CSS file type is offered as a reference target.
        CssReferenceProvider.genericAddUrlReferences(psiElement, _text, offset, true, result, this, new FileType[]{CssSupportLoader.CSS_FILE_TYPE});
    }


    @Override
    protected boolean isSuitableAttribute(String name, final XmlAttribute attribute) {
        if (name.equalsIgnoreCase("href") && attribute.getParent().getName().equalsIgnoreCase("link")) {
          final XmlTag linkTag = attribute.getParent();
          final String type = linkTag.getAttributeValue("type");
          if(type == null || "text/css".equalsIgnoreCase(type)){
            final String attrValue = attribute.getValue();

            if (attrValue != null) {
                // The name parameter is reused to hold the lowercased value.
                name = attrValue.toLowerCase();
                return !name.startsWith("http://")&&  !name.startsWith("https://");
            } else {
              return true;
            }
          }
        }

        return false;
    }

}
