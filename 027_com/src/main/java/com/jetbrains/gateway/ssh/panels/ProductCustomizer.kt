package com.jetbrains.gateway.ssh.panels

import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.util.PathValidationError
import com.jetbrains.gateway.ssh.util.PathValidationResult
import com.jetbrains.gateway.ssh.util.validateRemotePath
import org.jetbrains.annotations.Nls

/**
 * The Gateway UI of each JetBrains product is slightly different in some places,
 * and instead of having lots of if-this-then-that clauses, we use this interface to customize.
 *
 * At the same time, the code should handle the case when there is no customizer for a product.
 */
interface ProductCustomizer {

    companion object {

        /**
         * Only Rider has an entry, so a lookup for any other product returns null and callers must
         * cope without a customizer.
         */
        val instances: Map<IntelliJPlatformProduct, ProductCustomizer> = mapOf(
            IntelliJPlatformProduct.RIDER to object : ProductCustomizer {

                private val extensions = arrayOf("sln", "slnf", "proj", "csproj", "fsproj", "vbproj", "vcxproj", "shproj", "uproject")

                override val projectDirectoryLabel: String?
                    get() = GatewayBundle.message("rider.ssh.project.directory")

                // Rejects a path not ending in one of the extensions above, compared
                // case-insensitively, before the host is queried; "App.SLN" passes, while a plain
                // directory fails locally.
                override suspend fun validate(path: String, executor: HighLevelHostAccessor): PathValidationResult? =
                    if (!extensions.any { path.endsWith(it, ignoreCase = true) })
                        PathValidationError(GatewayBundle.message("rider.ssh.project.directory.error"))
                    else
                        validateRemotePath(path, executor)
            })
    }

    @get:Nls
    val projectDirectoryLabel: String?

    @Nls
    suspend fun validate(path: String, executor: HighLevelHostAccessor): PathValidationResult?

}
