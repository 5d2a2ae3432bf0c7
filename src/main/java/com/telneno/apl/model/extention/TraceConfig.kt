/*
 * Holds the trace scope: a trace-all switch, a Gradle container of MethodConfig entries that is
 * also registered as the project extension methodConfig, a list of package names and a list of
 * class names. Each packageConfig call builds one TracePackage from a closure and stores a copy of
 * it.
 */
package com.telneno.apl.model.extention

import groovy.lang.Closure
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project

/**
 *<p>
 *   @desc:跟踪的范围配置
 *</p>
 */
open class TraceConfig(project: Project) {
    /**
     * 是否跟踪所有的类
     */
    var traceAll = false

    /**
     * 配置的跟踪方法
     */
    var traceMethods: NamedDomainObjectContainer<MethodConfig>? = null

    /**
     * 需要跟踪的包名
     */
    val tracePackages = ArrayList<TracePackage>()

    /**
     * 需要跟踪的类名
     */
    val traceClasses = ArrayList<String>()

    init {
        traceMethods = project.container(MethodConfig::class.java)
        project.extensions.add("methodConfig", traceMethods)
    }

    /**
     * 通过闭包配置一个跟踪包，并加入tracePackages
     */
    fun packageConfig(closure: Closure<TracePackage>){
        val tracePackage =  TracePackage()

        closure.delegate = tracePackage
        // DELEGATE_FIRST makes bare names inside the closure, such as tracePackage = "a.b",
        // resolve against the new TracePackage before the script owner.
        closure.resolveStrategy = Closure.DELEGATE_FIRST
        closure.call(tracePackage)
        tracePackages.add(TracePackage(tracePackage.tracePackage,tracePackage.excludePaths))
    }
}
