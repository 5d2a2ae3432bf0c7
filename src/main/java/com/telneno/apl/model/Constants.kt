/*
 * Holds shared strings: mapping and output locations, the class suffix, path separators, the
 * trace-list file name and its comment-line prefixes.
 */
package com.telneno.apl.model

object Constants {

    const val MAPPING_FILE_DIR = "mapping"

    const val MAPPING_FILE_NAME = "mapping.txt"

    const val CLASS_OUTPUT_DIR = "aplout"

    const val CLASS_SUFFIX = ".class"

    const val PATH_DOT = "."

    const val PATH_SEPARATOR = "/"

    const val APL_TRACE_FILE_NAME = "traceClasses.apl"

    const val TEXT_COMMENT_1 = "#"

    const val TEXT_COMMENT_2 = "["
}
