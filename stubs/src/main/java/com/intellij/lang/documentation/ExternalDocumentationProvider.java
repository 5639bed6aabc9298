// Stand-in for the IDE host: documentation found outside the IDE.
package com.intellij.lang.documentation;

public interface ExternalDocumentationProvider {
}
