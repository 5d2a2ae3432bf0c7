/*
 * Builds a ClassFilter from Config. If config.trace is set, its traceClasses and tracePackages are
 * added first, with exclusions built under each package. Classes listed one per line in
 * aplTraceClassesFile are then added as well. Names reach the filter in separator form with the
 * .class suffix removed.
 */
package com.telneno.apl.model.configuration

import com.telneno.apl.model.Constants
import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.filter.ClassFilter
import com.telneno.apl.model.utils.Utils
import java.io.File

class TraceConfigParser {

    fun parseTraceClass(config: Config): ClassFilter {
        // When trace is null, traceAll reaches ClassFilter as null.
        val classFilter = ClassFilter(config.trace?.traceAll)
        config.trace?.let {
            traceClass(config, classFilter)
            excludePath(config, classFilter)
        }
        // This runs even without a trace block, so the file alone can supply classes.
        traceClassFile(config, classFilter)
        return classFilter
    }

    /**
     * 从文件取需要trace的类
     */
    private fun traceClassFile(config: Config, classFilter: ClassFilter) {
        // If aplTraceClassesFile is null, the File constructor throws NullPointerException.
        val traceConfigFile = File(config.aplTraceClassesFile)
        if (traceConfigFile.exists() && traceConfigFile.isFile) {
            val configStr = Utils.readFileAsString(traceConfigFile.absolutePath)
            // Trailing empty lines are dropped, and blank lines or lines starting with # or [ are
            // skipped.
            val list: List<String> = configStr.lines().dropLastWhile { it.isEmpty() }
            for (item in list) {
                if (item.isNotBlank()){
                    if (!item.startsWith(Constants.TEXT_COMMENT_1) && !item.startsWith(Constants.TEXT_COMMENT_2)) {
                        /**
                         * package name,like com/telneno/test/TestClass,should not endwish class
                         */
                        var className = item
                        // Unlike traceClass, this uses contains, so a .class anywhere in the line
                        // cuts it at the last occurrence, e.g. a.B.class becomes a.B.
                        if (className.contains(Constants.CLASS_SUFFIX)) {
                            className = className.substring(0, className.lastIndexOf(Constants.CLASS_SUFFIX))
                        }
                        className = Utils.dot2Separator(className)
                        classFilter.addTraceClass(className)
                    }
                }
            }
        } else {
            println("${traceConfigFile.absolutePath} trace config file not exist")
        }
    }

    /**
     * 添加排除的类
     */
    private fun excludePath(config: Config, classFilter: ClassFilter) {

        config.trace ?: return
        for (tracePackageInfo in config.trace!!.tracePackages) {
            var tracePackage = Utils.dot2Separator(tracePackageInfo.tracePackage)
            // The package is added as converted, but exclusions join under it with a trailing
            // separator, e.g. package a/b with path /impl gives a/b/impl.
            classFilter.addTracePackages(tracePackage)

            if (!tracePackage.endsWith(Constants.PATH_SEPARATOR)) {
                tracePackage += Constants.PATH_SEPARATOR
            }
            for (excludePath in tracePackageInfo.excludePaths) {
                var tmpExcludePath = Utils.dot2Separator(excludePath)
                // Strips one leading separator so the join does not double it.
                if (tmpExcludePath.startsWith(Constants.PATH_SEPARATOR)) {
                    tmpExcludePath = tmpExcludePath.substring(1)
                }
                classFilter.addExcludePackages(tracePackage + tmpExcludePath)
            }
        }
    }

    /**
     * 需要trace的类
     */
    private fun traceClass(config: Config, classFilter: ClassFilter) {
        config.trace ?: return
        for (className in config.trace!!.traceClasses) {
            /**
             * package name,like com/telneno/test/TestClass,should not endwish class
             */
            var item = className
            // Only a trailing .class is removed here.
            if (item.endsWith(Constants.CLASS_SUFFIX)) {
                item = className.substring(0, className.lastIndexOf(Constants.CLASS_SUFFIX))
            }
            item = Utils.dot2Separator(item)
            classFilter.addTraceClass(item)
        }
    }
}
