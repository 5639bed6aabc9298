// Stand-in for the rd protocol library (rd-core): the pretty printer that protocol models print themselves with
package com.jetbrains.rd.util.string

interface IPrintable {
    fun print(printer: PrettyPrinter) { printer.print(toString()) }
}

class PrettyPrinter {
    private val builder = StringBuilder()
    private var indent = 0
    private var singleLine = false
    private var lineStart = true

    fun singleLine(): PrettyPrinter = apply { singleLine = true }

    fun print(s: String) {
        if (lineStart && !singleLine) builder.append(" ".repeat(indent * 2))
        lineStart = false
        builder.append(s)
    }

    fun println(s: String = "") {
        print(s)
        if (singleLine) builder.append(' ') else builder.append('\n')
        lineStart = true
    }

    inline fun indent(block: PrettyPrinter.() -> Unit) {
        step(1)
        try { block() } finally { step(-1) }
    }

    fun step(delta: Int) { indent += delta }

    override fun toString(): String = builder.toString()
}

fun Any?.print(printer: PrettyPrinter) {
    when (this) {
        is IPrintable -> print(printer)
        null -> printer.print("<null>")
        is String -> printer.print("\"$this\"")
        is List<*> -> {
            printer.print("[")
            forEachIndexed { i, e -> if (i > 0) printer.print(", "); e.print(printer) }
            printer.print("]")
        }
        else -> printer.print(toString())
    }
}

fun IPrintable.printToString(): String = PrettyPrinter().also { print(it) }.toString()
