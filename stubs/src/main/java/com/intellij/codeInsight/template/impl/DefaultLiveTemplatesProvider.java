// Stand-in for the IDE host: gives the live template files of a plug-in
package com.intellij.codeInsight.template.impl;

public interface DefaultLiveTemplatesProvider {
  String[] getDefaultLiveTemplateFiles();
  String[] getHiddenLiveTemplateFiles();
}
