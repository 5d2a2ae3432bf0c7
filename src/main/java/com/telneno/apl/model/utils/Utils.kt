/*
 * Converts names between the Constants.PATH_DOT and PATH_SEPARATOR forms, and reads a file as
 * text.
 */
package com.telneno.apl.model.utils

import com.telneno.apl.model.Constants
import java.io.File

object Utils {

    fun dot2Separator(name: String?): String {
        // Null becomes the empty string here, while separator2Dot keeps null.
        return name?.replace(Constants.PATH_DOT, Constants.PATH_SEPARATOR) ?: ""
    }

    fun separator2Dot(name: String?): String? {
        return name?.replace(Constants.PATH_SEPARATOR, Constants.PATH_DOT)
    }

    fun readFileAsString(path: String): String {
        return File(path).readText()
    }
}
