/*
 * Offers color-name completion in SASS code. When basic completion runs right after a leaf whose
 * text contains "color" or "background", the provider adds a user-color entry and then every
 * predefined color sample, each wrapped as a lookup item by CompletionData.
 */
package org.jetbrains.plugins.sass;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.StandardPatterns;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.ColorSampleLookupValue;
import com.intellij.xml.util.UserColorLookup;

import org.jetbrains.annotations.NotNull;

public class SASSCompletionContributor extends CompletionContributor
{

	/**
	 * Registration happens once, in the constructor. The pattern is a substring test on the leaf
	 * just before the caret, so text such as border-color or background-image both qualify.
	 */
	public SASSCompletionContributor()
	{
		//noinspection unchecked
		extend(CompletionType.BASIC, PlatformPatterns.psiElement().afterLeaf(
				PlatformPatterns.psiElement().withText(StandardPatterns.or(PlatformPatterns.string().contains("color"), PlatformPatterns.string().contains("background")))),
				new CompletionProvider<CompletionParameters>()
				{
					protected void addCompletions(@NotNull final CompletionParameters parameters,
												  final ProcessingContext context,
												  @NotNull final CompletionResultSet result)
					{
						result.addElement(CompletionData.objectToLookupItem(new UserColorLookup()));
						for(final ColorSampleLookupValue colorSampleLookupValue : ColorSampleLookupValue.getColors())
						{
							result.addElement(CompletionData.objectToLookupItem(colorSampleLookupValue));
						}
					}
				});
	}
}
