// Stand-in for the IDE host: data an SDK keeps besides its home path.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
