/*
 * Describes the process behind a request as a pid, an executable path and a flag. The companion
 * marshaller sends them over the protocol as a long, a string and a boolean, in that order. print
 * and toString render the same three fields as text.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The process that asked the host's ssh-agent endpoint: its pid (-1 when unknown), its executable and whether it is ssh.
 */
data class SshRequesterProcessInfo (
    val pid: Long,
    val executable: String,
    val isSshProcess: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SshRequesterProcessInfo> {
        override val _type: KClass<SshRequesterProcessInfo> = SshRequesterProcessInfo::class
        
        /**
         * Must mirror write exactly: long, then string, then boolean. No field is checked or
         * defaulted, so any pid, including a negative one, comes back as written.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SshRequesterProcessInfo  {
            val pid = buffer.readLong()
            val executable = buffer.readString()
            val isSshProcess = buffer.readBool()
            return SshRequesterProcessInfo(pid, executable, isSshProcess)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SshRequesterProcessInfo)  {
            buffer.writeLong(value.pid)
            buffer.writeString(value.executable)
            buffer.writeBool(value.isSshProcess)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SshRequesterProcessInfo (")
        // Each field goes on its own indented line, between the opening line and the closing
        // parenthesis.
        printer.indent {
            print("pid = "); pid.print(printer); println()
            print("executable = "); executable.print(printer); println()
            print("isSshProcess = "); isSshProcess.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds the same text with a single-line printer, so a value takes one line in logs.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
