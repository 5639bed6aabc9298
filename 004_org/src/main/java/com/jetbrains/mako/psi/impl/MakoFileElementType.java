/*
 * File element type that makes Mako files use Python's stub machinery under their own language and
 * external id.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.python.psi.PyFileElementType;

import org.jetbrains.annotations.NotNull;

public class MakoFileElementType extends PyFileElementType {

    public MakoFileElementType() {
        super(MakoLanguage.INSTANCE);
    }

    @NotNull
    @Override
    public String getExternalId() {
        return "Mako.FileType";
    }

    @Override
    public int getStubVersion() {
        // Adding the template base version to the Python stub version means a change in either one
        // changes this value and invalidates stored Mako stubs.
        return IStubFileElementType.getTemplateStubBaseVersion() + super.getStubVersion();
    }
}
