/*
 * Gradle extension holding the instrumentation switch, the log-file switch, a launcher string and
 * a TraceConfig edited through trace.
 */
package com.telneno.apl.model.extention

import org.gradle.api.Action
import org.gradle.api.Project

@Suppress("unused")
open class Apl(project: Project) {
    /**
     * 指定编译时是否允许插桩记录
     */
    var open = true

    /**
     * 产生的apl文件夹下，是否产生.log文件
     */
    var log = false

    var launcher : String = ""

    var trace : TraceConfig? = TraceConfig(project)

    fun trace(action: Action<TraceConfig>) {
        action.execute(trace)
    }
}
