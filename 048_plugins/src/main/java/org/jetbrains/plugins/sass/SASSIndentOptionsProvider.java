/*
 * Supplies SASS indentation settings: a fresh options object with a two-space indent, the standard
 * indent editor, and a short nested rule as preview. Reformatting needs no preparation, so that
 * hook does nothing.
 */
package org.jetbrains.plugins.sass;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.FileTypeIndentOptionsProvider;

public class SASSIndentOptionsProvider implements FileTypeIndentOptionsProvider
{
	public CodeStyleSettings.IndentOptions createIndentOptions()
	{
		CodeStyleSettings.IndentOptions indentOptions = new CodeStyleSettings.IndentOptions();
		// All other indent fields keep the IndentOptions defaults.
		indentOptions.INDENT_SIZE = 2;
		return indentOptions;
	}

	public FileType getFileType()
	{
		return SASSFileType.SASS;
	}

	public IndentOptionsEditor createOptionsEditor()
	{
		return new IndentOptionsEditor();
	}

	public String getPreviewText()
	{
		return "#main p\n" +
				"  color: #00ddcc\n" +
				"  :width 97%";
	}

	@Override
	public void prepareForReformat(PsiFile psiFile)
	{
	}
}
