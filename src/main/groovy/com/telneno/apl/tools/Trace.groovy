/*
 * Collects trace targets; packageConfig runs a closure against a fresh TracePackage, then stores a
 * copy of its tracePackage and excludePaths.
 */
package com.telneno.apl.tools

class Trace {
    final List<TracePackage> tracePackages = new ArrayList<>()
    List<String> traceClasses = new ArrayList<>()
    boolean traceAll = false

    void packageConfig(Closure<TracePackage> closure) {
        def tracePackage = new TracePackage()
        closure.delegate = tracePackage
        closure.resolveStrategy = Closure.DELEGATE_FIRST
        closure.call(tracePackage)
        tracePackages.add(new TracePackage(closure.tracePackage,closure.excludePaths))
    }
}
