// Stand-in for the IDE host: creates a file in a directory from a template (its text merged with the properties by Velocity).
package com.intellij.ide.fileTemplates;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileTemplateUtil {
  /** The file fileName (with the template's extension added where it lacks it), made in the directory; its parsed file. */
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties props, PsiDirectory directory)
    throws Exception {
    VelocityEngine engine = new VelocityEngine();
    engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
    engine.init();
    VelocityContext context = new VelocityContext();
    props.forEach((key, value) -> context.put(key.toString(), value));
    StringWriter text = new StringWriter();
    engine.evaluate(context, text, template.getName(), template.getText());
    String extension = template.getExtension();
    String name = extension.isEmpty() || fileName.endsWith("." + extension) ? fileName : fileName + "." + extension;
    VirtualFile file = directory.getVirtualFile().createChildData(directory, name);
    file.setBinaryContent(text.toString().getBytes(StandardCharsets.UTF_8));
    return PsiManager.getInstance(directory.getProject()).findFile(file);
  }
}
