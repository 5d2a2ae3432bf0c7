/*
 * Holds package entries, class name strings and a traceAll flag that defaults to false.
 */
package com.telneno.apl.model.bean

data class Trace(var tracePackages: List<TracePackage>, var traceClasses: List<String>, var traceAll: Boolean = false)
