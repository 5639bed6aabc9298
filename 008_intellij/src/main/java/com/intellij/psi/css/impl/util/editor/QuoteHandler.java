package com.intellij.psi.css.impl.util.editor;

/**
 * Pairs quotes in CSS strings as they are typed.
 */
public class QuoteHandler implements com.intellij.codeInsight.editorActions.QuoteHandler {
}
