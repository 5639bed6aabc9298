/*
 * Builds an IntelliJ file-based index that maps Django URL route strings to the text offset of the
 * view expression they route to. A Python file must first pass the input filter. indexFile then
 * scans assignments whose first target name contains "url" and whose value is a list literal. An
 * anonymous visitor walks each list into path or re_path calls and their arguments, writing every
 * route and offset into one result map shared across the whole file.
 */
package com.jetbrains.django

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyElementVisitor
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.resolve.PyResolveUtil
import java.io.DataInput
import java.io.DataOutput

class DjangoUrlIndex : FileBasedIndexExtension<String, Int>() {

    override fun getName() = DJANGO_URL_INDEX_ID

    override fun getIndexer(): DataIndexer<String, Int, FileContent> = DataIndexer(this::indexFile)

    private fun indexFile(fileContent: FileContent): Map<String, Int> {
        // A PSI tree that is not a PyFile yields an empty map, so the file contributes no keys.
        val file = fileContent.psiFile as? PyFile ?: return emptyMap()
        val result = mutableMapOf<String, Int>()
        // Process expressions only if it's an assignment with target which contains the word "url"
        PsiTreeUtil.findChildrenOfType(file, PyAssignmentStatement::class.java)
            .filter { it.targets.getOrNull(0)?.name?.contains("url") == true }
            .map { it.assignedValue }
            .filterIsInstance<PyListLiteralExpression>()
            .forEach {
                it.accept(object : PyElementVisitor() {
                    override fun visitPyListLiteralExpression(node: PyListLiteralExpression) {
                        super.visitPyListLiteralExpression(node)
                        // Visiting every element lets calls sit anywhere in the list, and nested
                        // list literals are walked the same way.
                        node.elements.forEach { element -> element.accept(this) }
                    }

                    override fun visitPyCallExpression(callExpression: PyCallExpression) {
                        super.visitPyCallExpression(callExpression)
                        // Process only expressions with callee. callee should be a reference expressions and he should be "path" or "re_path")
                        val callee = callExpression.callee as? PyReferenceExpression ?: return
                        val calleeElements = PyResolveUtil.resolveImportedElementQNameLocally(callee).map { el -> el.toString() }
                        // The callee counts only if one of its locally resolved qualified names is
                        // django.urls.path or django.urls.re_path; an empty resolution list also
                        // returns here, since all() is true on an empty list.
                        if (calleeElements.all { el -> el != "django.urls.path" && el != "django.urls.re_path" }) return
                        // Argument lists are visited only through this call, so arguments of other
                        // calls are never indexed.
                        callExpression.argumentList?.accept(this)
                    }

                    override fun visitPyArgumentList(argumentList: PyArgumentList) {
                        super.visitPyArgumentList(argumentList)
                        // The route is the first positional argument, or else the keyword argument
                        // route; a route that is not a plain string literal ends processing.
                        val positionalArguments = argumentList.arguments.filter { element -> element !is PyKeywordArgument }

                        val routeExpr = positionalArguments.getOrNull(0)
                            ?: argumentList.getKeywordArgument("route")?.valueExpression
                            ?: return
                        if (routeExpr !is PyStringLiteralExpression) return
                        val route = PyPsiUtils.strValue(routeExpr) ?: return

                        val viewExpr = if (routeExpr is PyKeywordArgument)
                                argumentList.getKeywordArgument("view")?.valueExpression ?: return
                            else
                                positionalArguments.getOrElse(1) { argumentList.getKeywordArgument("view")?.valueExpression } ?: return
                        // Accepted views are plain references such as views.users, or calls named
                        // as_view such as UserView.as_view().
                        if (viewExpr !is PyReferenceExpression && viewExpr !is PyCallExpression) return
                        if (viewExpr is PyCallExpression && viewExpr.callee?.name != "as_view") return

                        // For path("users/", views.users) the key is "users/" and the value is the
                        // offset of views.users; a route repeated within one file keeps the last
                        // offset.
                        result[route] = viewExpr.textOffset
                    }
                })
            }
        return result
    }

    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

    override fun getValueExternalizer(): DataExternalizer<Int> {
        return object: DataExternalizer<Int> {
            /**
             * Each offset is written as a fixed four-byte int and read back in the same form.
             */
            override fun save(out: DataOutput, value: Int) = out.writeInt(value)

            override fun read(inputStream: DataInput) = inputStream.readInt()
        }
    }

    /**
     * The version must be raised whenever the indexer's output or storage format changes, so that
     * stored data is rebuilt.
     */
    override fun getVersion() = 0

    override fun dependsOnFileContent() = true

    override fun getInputFilter() = object : DefaultFileTypeSpecificInputFilter(PythonFileType.INSTANCE) {
        override fun acceptInput(file: VirtualFile): Boolean {
            // A Python file is indexed only when its own name or its parent directory's name
            // contains "url".
            if (!file.name.contains("url") && !file.parent.name.contains("url")) return false
            return !file.isDirectory
        }
    }

    companion object {
        /**
         * Other code looks this index up by this ID.
         */
        val DJANGO_URL_INDEX_ID: ID<String, Int> = ID.create("Python.url.django")
    }
}
