/*
 * Shared contract giving every descriptor implementation an elementName label.
 */
package com.jetbrains.test.processing.descriptors

public interface TestSpecificationElementDescriptor {
  public val elementName: String
}
