/*
 * Namespace tag whose name, file, module and import are read through getAttributeValue, which
 * looks in the opening tag first and then in the block. Each getter returns null when the
 * attribute is absent or has no value; getName gives the name attribute's value, not the tag name.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A namespace tag: "<%namespace name="..." file="..." module="..." import="..."/>"; its name is the name attribute's.
 */
public class MakoNamespace extends MakoTagBlockImpl {
  public MakoNamespace(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public String getName() {
    return getAttributeValue("name");
  }

  @Nullable
  public String getFile() {
    return getAttributeValue("file");
  }

  @Nullable
  public String getModule() {
    return getAttributeValue("module");
  }

  @Nullable
  public String getImport() {
    return getAttributeValue("import");
  }

  @Override
  public String toString() {
    return "MakoNamespace";
  }
}
