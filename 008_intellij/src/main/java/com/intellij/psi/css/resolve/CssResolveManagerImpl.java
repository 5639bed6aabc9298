/*
 * Implements CssResolveManager by creating a new CssResolverImpl for each call. resolve sets the
 * default stylesheet only when one is given, then lets the resolver match the tag against the
 * supplied files.
 */
package com.intellij.psi.css.resolve;

import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.resolve.impl.CssResolverImpl;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

/**
 * CssResolveManager implementation.
 */
public final class CssResolveManagerImpl extends CssResolveManager {
    public CssResolver getNewResolver() {
        return new CssResolverImpl();
    }

    public CssDeclaration[] resolve(XmlTag contextTag,
        XmlFile[] cssFiles,
        CssStylesheet defaultStylesheet) {

        CssResolverImpl resolver = new CssResolverImpl();
        
        // A null default stylesheet leaves the resolver's own default unchanged.
        if (defaultStylesheet != null)
            resolver.setDefaultStylesheet(defaultStylesheet);
        
        return resolver.resolve(contextTag, cssFiles);
    }
}
