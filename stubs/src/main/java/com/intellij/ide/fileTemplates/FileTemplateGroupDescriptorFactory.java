// Stand-in for the IDE host: a plug-in's group of file templates; registered as com.intellij.fileTemplateGroup.
package com.intellij.ide.fileTemplates;

public interface FileTemplateGroupDescriptorFactory {
  FileTemplateGroupDescriptor getFileTemplatesDescriptor();
}
