/*
 * Holds a description of the host IDE and its machine and moves it across the protocol. The fields
 * are a product code, optional license metadata, OS name and version, a machine id and an OS
 * family enum. The companion object is the marshaller. Its write delegates to the instance's
 * private write, which emits the fields in declaration order, and read pulls them back in that
 * same order, so the two sequences must stay aligned. equals and hashCode are written out field by
 * field and are not left to the data class versions.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HostIdeInfo (
    val productCode: String,
    val licenseMetadata: String?,
    val osName: String,
    val osVersion: String,
    val rdMachineId: String,
    val eelOsFamily: RdEelOsFamily
) : IPrintable {
    //write-marshaller
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(productCode)
        // writeNullable records whether a value follows, so a null licenseMetadata comes back as
        // null from readNullable in read.
        buffer.writeNullable(licenseMetadata) { buffer.writeString(it) }
        buffer.writeString(osName)
        buffer.writeString(osVersion)
        buffer.writeString(rdMachineId)
        buffer.writeEnum(eelOsFamily)
    }
    //companion
    
    companion object : IMarshaller<HostIdeInfo> {
        override val _type: KClass<HostIdeInfo> = HostIdeInfo::class
        /**
         * Fixed identifier for this marshaller in the serializer table. It must not change while
         * peers exchange this type.
         */
        override val id: RdId get() = RdId(544810437432929693L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HostIdeInfo)    {
            value.write(ctx, buffer)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HostIdeInfo  {
            val productCode = buffer.readString()
            val licenseMetadata = buffer.readNullable { buffer.readString() }
            val osName = buffer.readString()
            val osVersion = buffer.readString()
            val rdMachineId = buffer.readString()
            val eelOsFamily = buffer.readEnum<RdEelOsFamily>()
            return HostIdeInfo(productCode, licenseMetadata, osName, osVersion, rdMachineId, eelOsFamily)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class check, after which the cast below cannot fail.
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as HostIdeInfo
        
        if (productCode != other.productCode) return false
        if (licenseMetadata != other.licenseMetadata) return false
        if (osName != other.osName) return false
        if (osVersion != other.osVersion) return false
        if (rdMachineId != other.rdMachineId) return false
        if (eelOsFamily != other.eelOsFamily) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the field hashes with the multiplier 31. For example, two fields hashing to 1 and
        // 2 give (0*31+1)*31+2 = 33, so field order affects the result.
        var __r = 0
        __r = __r*31 + productCode.hashCode()
        // A null licenseMetadata contributes 0, which is consistent with equals treating two null
        // values as equal.
        __r = __r*31 + if (licenseMetadata != null) licenseMetadata.hashCode() else 0
        __r = __r*31 + osName.hashCode()
        __r = __r*31 + osVersion.hashCode()
        __r = __r*31 + rdMachineId.hashCode()
        __r = __r*31 + eelOsFamily.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HostIdeInfo (")
        printer.indent {
            print("productCode = "); productCode.print(printer); println()
            print("licenseMetadata = "); licenseMetadata.print(printer); println()
            print("osName = "); osName.print(printer); println()
            print("osVersion = "); osVersion.print(printer); println()
            print("rdMachineId = "); rdMachineId.print(printer); println()
            print("eelOsFamily = "); eelOsFamily.print(printer); println()
        }
        printer.print(")")
    }
}
