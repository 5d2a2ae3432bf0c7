/*
 * Every property has a default, so TraceMethod can be built with no arguments.
 */
package com.telneno.apl.model.bean

data class TraceMethod(
    var name: String = "",
    var beginMethod: String = "",
    var endMethod: String = "",
    var endTrace: Boolean = false
)
