// Stand-in for the IDE host: an editor tab restored when a project opens.
package com.intellij.openapi.fileEditor.impl;

public class TabToOpenOnStartup {
}
