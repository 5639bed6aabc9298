// Stand-in for the IDE host: the settings of an inlay hints provider that has none.
package com.intellij.codeInsight.hints;

public class NoSettings {
}
