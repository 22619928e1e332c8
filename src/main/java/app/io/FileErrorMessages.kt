/*
 * Formats a file error as the source path, then " -> target" when a target is given, then ":
 * message" when a message is given.
 */
package app.io

import java.io.File

private fun buildFileErrorMessage(source: File, target: File?, message: String?): String {
    val sb = StringBuilder(source.toString())
    if (target != null) sb.append(" -> $target")
    if (message != null) sb.append(": $message")
    return sb.toString()
}

fun fileErrorMessage(source: File, target: File?, message: String?): String =
    buildFileErrorMessage(source, target, message)
