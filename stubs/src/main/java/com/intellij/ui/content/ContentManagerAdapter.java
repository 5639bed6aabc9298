// Stand-in for the IDE host: an empty tab listener to extend (older name).
package com.intellij.ui.content;

public abstract class ContentManagerAdapter implements ContentManagerListener {
}
