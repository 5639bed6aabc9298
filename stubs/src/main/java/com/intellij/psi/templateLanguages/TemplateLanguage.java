// Stand-in for the IDE host: marks a template language.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
