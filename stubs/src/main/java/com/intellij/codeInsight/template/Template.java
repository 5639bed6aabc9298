// Stand-in for the IDE host: a live template
package com.intellij.codeInsight.template;

public class Template {
}
