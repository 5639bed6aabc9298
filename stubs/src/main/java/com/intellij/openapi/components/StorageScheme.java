// Stand-in for the IDE host: how a project keeps its settings.
package com.intellij.openapi.components;

public enum StorageScheme { DEFAULT, DIRECTORY_BASED
}
