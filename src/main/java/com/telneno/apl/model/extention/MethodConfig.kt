/*
 * Named container entry with begin and end method strings and an endTrace flag.
 */
package com.telneno.apl.model.extention

open class MethodConfig(var name: String = "") {
    var beginMethod: String = ""
    var endMethod: String = ""
    var endTrace: Boolean = false
}
