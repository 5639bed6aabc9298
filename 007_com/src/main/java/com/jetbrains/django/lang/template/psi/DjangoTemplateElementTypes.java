/*
 * Declares element types for Django url and partial tag nodes, which DjangoExpressionASTFactory
 * maps to PSI classes by comparing identity, so each constant must stay a single shared instance.
 */
package com.jetbrains.django.lang.template.psi;

import com.intellij.jinja.template.psi.DjangoElementType;
import com.intellij.psi.tree.IElementType;

public interface DjangoTemplateElementTypes {
  IElementType URL_TAG = new DjangoElementType("URL_TAG");
  IElementType URL_TAG_ARGUMENT = new DjangoElementType("URL_TAG_ARGUMENT");
  IElementType URL_TAG_ARGUMENT_NAME = new DjangoElementType("URL_TAG_ARGUMENT_NAME");
  IElementType URL_TAG_ARGUMENT_VALUE = new DjangoElementType("URL_TAG_ARGUMENT_VALUE");
  IElementType URL_VIEW_NO_QUOTES = new DjangoElementType("URL_VIEW_NO_QUOTES");
  IElementType URL_VIEW_IN_QUOTES = new DjangoElementType("URL_VIEW_IN_QUOTES");

  IElementType PARTIAL_TAG = new DjangoElementType("PARTIAL_TAG");
  IElementType PARTIAL_NAME = new DjangoElementType("PARTIAL_NAME");
  /**
   * PARTIALDEF_TAG has its own PSI class in the factory, while END_PARTIALDEF_TAG has no branch
   * there and is passed on to the base factory.
   */
  IElementType PARTIALDEF_TAG = new DjangoElementType("PARTIALDEF_TAG");
  IElementType END_PARTIALDEF_TAG = new DjangoElementType("END_PARTIALDEF_TAG");
}
