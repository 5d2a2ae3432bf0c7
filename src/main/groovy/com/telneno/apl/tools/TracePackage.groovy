/*
 * Pairs a package name with its excluded paths; both default to empty.
 */
package com.telneno.apl.tools

class TracePackage {
    String tracePackage
    List<String> excludePaths
    TracePackage(String tracePackage = "",List<String> excludePaths = new ArrayList()) {
        this.tracePackage = tracePackage
        this.excludePaths = excludePaths
    }
}
