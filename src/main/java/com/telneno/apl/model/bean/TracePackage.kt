/*
 * Not a data class, so instances compare by identity; each instance built without excludePaths
 * gets its own new empty list.
 */
package com.telneno.apl.model.bean

class TracePackage(var tracePackage: String = "", var excludePaths: MutableList<String> = mutableListOf())
