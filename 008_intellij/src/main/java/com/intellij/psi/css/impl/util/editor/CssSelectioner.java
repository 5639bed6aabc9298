package com.intellij.psi.css.impl.util.editor;

import com.intellij.codeInsight.editorActions.SelectWordUtil;

/**
 * Extends the selection over CSS elements.
 */
public class CssSelectioner implements SelectWordUtil.Selectioner {
}
