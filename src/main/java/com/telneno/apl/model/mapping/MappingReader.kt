package com.telneno.apl.model.mapping

import java.io.File

/**
 * Reads a ProGuard mapping.txt: class lines go to processClassMapping, and, when that returns
 * true, the method lines under them go to processMethodMapping. Field lines are skipped.
 */
class MappingReader(private val mappingFile: File) {

    companion object {
        private val CLASS_LINE = Regex("""^(\S+) -> (\S+):$""")
        private val METHOD_LINE = Regex("""^(?:\d+:\d+:)?(\S+) ([^\s(]+)\((.*)\)(?::\d+(?::\d+)?)? -> (\S+)$""")
    }

    fun read(mapping: IMapping) {
        var className: String? = null
        var newClassName: String? = null
        var readMembers = false
        mappingFile.forEachLine { line ->
            val classLine = CLASS_LINE.matchEntire(line)
            if (classLine != null) {
                className = classLine.groupValues[1]
                newClassName = classLine.groupValues[2]
                readMembers = mapping.processClassMapping(className, newClassName)
            } else if (readMembers) {
                METHOD_LINE.matchEntire(line.trim())?.let {
                    mapping.processMethodMapping(className, it.groupValues[1], it.groupValues[2],
                        it.groupValues[3], newClassName, it.groupValues[4])
                }
            }
        }
    }
}
