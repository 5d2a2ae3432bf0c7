/*
 * Holds trace settings that TraceConfigParser reads, and its companion lists default class
 * exclusions and excluded prefixes as path fragments. traceMethod checks a class file path against
 * the owning classes of the configured begin and end methods, which it gets from
 * getMethodClassName.
 */
package com.telneno.apl.model.bean

import com.telneno.apl.model.Constants
import com.telneno.apl.model.extention.MethodConfig
import com.telneno.apl.model.extention.TraceConfig
import com.telneno.apl.model.utils.Utils

class Config {

    companion object {
        val DEFAULT_UNNEED_TRACE_CLASS = arrayOf(
                "R.class",
                "R\$",
                "Manifest",
                "BuildConfig",
                "com/telneno/data/handler",
                "com/koushikdutta/async"
        )

        val PREFIX_EXCLUDE = arrayOf(
                "kotlin",
                "androidx",
                "android/support",
                "com/google",
                "org"
        )

        fun excludePathAndPrefix(): String {
            return "excludePath=${DEFAULT_UNNEED_TRACE_CLASS.contentToString()},excludePrefix=${PREFIX_EXCLUDE.contentToString()}"
        }
    }

    var traceAll = false

    var traceClass: String? = "com/telneno/data/handler/trace/APLTrace"

    var logTraceInfo = false

    var trace: TraceConfig? = null

    var packageName: String? = null

    var mappingDir: String? = null

    var traceClassOutDir: String? = null

    var aplTraceClassesFile: String? = null

    var traceMethods: Array<MethodConfig> = arrayOf()

    /**
     * Returns true at the first entry whose begin or end method class occurs anywhere in filePath;
     * an empty endMethod is skipped, so only beginMethod is checked.
     */
    fun traceMethod(filePath: String): Boolean{
        for (traceMethod in traceMethods){
            if (filePath.contains(getMethodClassName(traceMethod.beginMethod))){
                return true  /* begin method */
            }else if (traceMethod.endMethod.isNotEmpty() && filePath.contains(getMethodClassName(traceMethod.endMethod))){
                return true  /* end method */
            }
        }
        return false
    }

    /**
     * After Utils.dot2Separator, cuts from the last separator, e.g. a/b/C/run gives a/b/C; with no
     * separator lastIndexOf is -1 and substring throws.
     */
    fun getMethodClassName(classNameMethod: String): String {
        val methodPath = Utils.dot2Separator(classNameMethod)
        return methodPath.substring(0, methodPath.lastIndexOf(Constants.PATH_SEPARATOR))
    }
}
