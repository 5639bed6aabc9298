// Stand-in for the IDE host: the project layout a storage applies to.
package com.intellij.openapi.components;

public enum StorageScheme {
  DEFAULT, DIRECTORY_BASED
}
