/*
 * Decides which class files get instrumented, using three name sets filled by the add methods,
 * which drop blank strings. proguardConvert rewrites every stored name through an IMapping, so
 * names added after it runs stay unconverted. needTrace checks these in order: the .class suffix,
 * the built-in exclusions, traceAll, the explicit classes, the excluded packages and then the
 * traced packages. All matching is by substring or prefix on the file name, so the order decides
 * which rule wins.
 */
package com.telneno.apl.model.filter

import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.mapping.IMapping
import com.telneno.apl.model.utils.Utils

class ClassFilter constructor(var traceAll: Boolean?) {
    private var tracePackages = HashSet<String>()
    private var excludePackages = HashSet<String>()

    private var traceClasses = HashSet<String>()

    /**
     * 通过转换的表，进行类名的处理
     */
    fun proguardConvert(mapping: IMapping) {
        // Each package goes through Utils.separator2Dot for the lookup, is mapped with the dotted
        // name passed as both arguments, then goes back through Utils.dot2Separator, so the set
        // keeps its original form.
        tracePackages = tracePackages.asSequence().map { rawPackageName ->
            val dotRawPackageName = Utils.separator2Dot(rawPackageName)
            mapping.raw2proguardPackageName(dotRawPackageName, dotRawPackageName)!!.run {
                Utils.dot2Separator(this)
            }
        }.toHashSet()

        excludePackages = excludePackages.asSequence().map {
            val dotRawPackageName = Utils.separator2Dot(it)
            mapping.raw2proguardPackageName(dotRawPackageName, dotRawPackageName)!!.run {
                Utils.dot2Separator(this)
            }
        }.toHashSet()

        // Class names use raw2proguardClassName rather than the package lookup; after conversion a
        // traced class is matched only under its mapped name.
        traceClasses = traceClasses.asSequence().map { rawClassName ->
            val dotRawClassName = Utils.separator2Dot(rawClassName)
            mapping.raw2proguardClassName(dotRawClassName, dotRawClassName)!!.run {
                Utils.dot2Separator(this)
            }
        }.toHashSet()
    }

    fun addTracePackages(tracePackage: String) {
        if (tracePackage.isNotBlank()) {
            tracePackages.add(tracePackage)
        }
    }

    fun addTraceClass(traceClass: String) {
        if (traceClass.isNotBlank()) {
            traceClasses.add(traceClass)
        }
    }

    fun addExcludePackages(excludePackage: String) {
        if (excludePackage.isNotBlank()) {
            excludePackages.add(excludePackage)
        }
    }


    /**
     * With traceAll false, tracePackages {com/example}, excludePackages {com/example/util} and
     * traceClasses {com/example/util/SystemUtils}, the file
     * com/example/util/SystemUtils$test$1.class matches the class set before the package exclusion
     * is checked, so it is traced. com/example/util/Other.class is rejected by the exclusion.
     * Built-in exclusions still beat every list.
     */
    fun needTrace(fileName: String): Boolean {

        //排除非class文件
        if (!classFile(fileName)) {
            return false
        }

        //排除不需要插桩的类
        if (excludeClasses(fileName)) {
            return false
        }

        // traceAll is nullable; only an explicit true skips the class and package lists, and null
        // behaves like false.
        if (traceAll == true) {
            return true
        }


        //if traceClass
        // 比如trace指定类：com.example.util.SystemUtils
        // class process 类含有内部类 比如com.example.util.SystemUtils$test$1
        if (traceClasses(fileName)) {
            return true
        }

        //优先全局排除
        if (excludePackage(fileName)) {
            return false
        }

        //跟踪指定包名下
        if (packageTrace(fileName)) {
            return true
        }
        return false
    }

    private fun classFile(fileName: String): Boolean {
        return fileName.endsWith(".class")
    }


    /**
     * DEFAULT_UNNEED_TRACE_CLASS entries match anywhere in the name, while PREFIX_EXCLUDE entries
     * match only at its start.
     */
    fun excludeClasses(fileName: String): Boolean {
        Config.DEFAULT_UNNEED_TRACE_CLASS.forEach {
            if (fileName.contains(it))
                return true
        }

        Config.PREFIX_EXCLUDE.forEach {
            if (fileName.startsWith(it))
                return true
        }
        return false
    }

    /**
     * Substring matching means a traced class also matches its inner classes and any longer name
     * containing it, e.g. Foo matches FooBar.class.
     */
    fun traceClasses(fileName: String): Boolean {
        traceClasses.forEach {
            if (fileName.contains(it))
                return true
        }
        return false
    }

    fun packageTrace(fileName: String): Boolean {
        tracePackages.forEach {
            if (fileName.contains(it))
                return true
        }
        return false
    }

    /**
     * An empty set returns false, so nothing is excluded at package level.
     */
    fun excludePackage(fileName: String): Boolean {
        excludePackages.forEach {
            if (fileName.contains(it))
                return true
        }
        return false
    }

    override fun toString(): String {
        return "filter (traceAll=$traceAll, tracePackages=$tracePackages, excludePackages=$excludePackages, traceClasses=$traceClasses)"
    }


}
