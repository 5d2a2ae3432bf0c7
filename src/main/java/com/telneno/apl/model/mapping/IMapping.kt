/*
 * Declares operations for recording class and method name pairs and converting class and package
 * names between raw and proguard forms.
 */
package com.telneno.apl.model.mapping

interface IMapping {

    fun processClassMapping(className: String?, newClassName: String?): Boolean

    fun processMethodMapping(
        className: String?,
        methodReturnType: String?,
        methodName: String?,
        methodArguments: String?,
        newClassName: String?,
        newMethodName: String?)

    /**
     * When defaultClassName is omitted it takes the first argument's value, here and in
     * proguard2rawClassName.
     */
    fun raw2proguardClassName(originalClassName: String?, defaultClassName: String? = originalClassName): String?

    fun proguard2rawClassName(proguardClassName: String?, defaultClassName: String? = proguardClassName): String?


    fun raw2proguardPackageName(originalPackage: String?, defaultPackage: String?): String?
}
