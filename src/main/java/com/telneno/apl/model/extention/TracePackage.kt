/*
 * Package name to trace with its excluded paths; the empty constructor allows closure setup.
 */
package com.telneno.apl.model.extention

/**
 *<p>
 *   @desc:需要跟踪的包名
 *</p>
 */
class TracePackage(var tracePackage: String,
                   var excludePaths: List<String>) {
    constructor() : this("", mutableListOf()) {
    }
}
