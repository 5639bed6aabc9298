/*
 * Symbol kinds numbered 1 to 26 and written as integers. A number is read back by position, id -
 * 1, so 5 gives entries[4], Class; declaration order must match the numbers.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable(SymbolKind.Serializer::class)
public enum class SymbolKind(public val value: Int) {
    File(1), Module(2), Namespace(3), Package(4), Class(5), Method(6), Property(7), Field(8), Constructor(9),
    Enum(10), Interface(11), Function(12), Variable(13), Constant(14), String(15), Number(16), Boolean(17),
    Array(18), Object(19), Key(20), Null(21), EnumMember(22), Struct(23), Event(24), Operator(25), TypeParameter(26);

    public class Serializer : EnumAsIntSerializer<SymbolKind>("SymbolKind", { it.value }, { id -> entries.getOrNull(id - 1) }, File)
}
