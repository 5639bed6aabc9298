/*
 * Selects the subclass by the JSON "type" property when Jackson reads a Contents API entry:
 * "directory" becomes DirectoryModel, while "file" and "notebook" both become FileModel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes(
  JsonSubTypes.Type(value = DirectoryModel::class, name = "directory"),
  JsonSubTypes.Type(value = FileModel::class, name = "file"),
  JsonSubTypes.Type(value = FileModel::class, name = "notebook")
)
sealed class ContentsApiModel {
  abstract val name: String
}
