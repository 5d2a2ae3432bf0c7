/*
 * Builds class and package rename lookups from the class lines a MappingReader passes in, keeping
 * classes both ways and packages one way; each lookup returns the caller's default when the name
 * was never recorded.
 */
package com.telneno.apl.model.mapping

/**
 * Keeps the class names, and the package of each class, that a MappingReader hands it.
 */
class MappingCollector : IMapping {
    private val raw2proguardClass = HashMap<String, String>()
    private val proguard2rawClass = HashMap<String, String>()
    private val raw2proguardPackage = HashMap<String, String>()

    override fun processClassMapping(className: String?, newClassName: String?): Boolean {
        // Returning false here makes MappingReader skip the member lines under this class.
        if (className == null || newClassName == null) return false
        raw2proguardClass[className] = newClassName
        proguard2rawClass[newClassName] = className
        // The first class seen in a package fixes that package's pair: com.a.Foo -> x.y gives
        // com.a -> x, and a class with no dot gives the empty package.
        raw2proguardPackage.putIfAbsent(className.substringBeforeLast('.', ""), newClassName.substringBeforeLast('.', ""))
        return true
    }

    override fun processMethodMapping(
        className: String?,
        methodReturnType: String?,
        methodName: String?,
        methodArguments: String?,
        newClassName: String?,
        newMethodName: String?) {
    }

    override fun raw2proguardClassName(originalClassName: String?, defaultClassName: String?): String? {
        return raw2proguardClass[originalClassName] ?: defaultClassName
    }

    override fun proguard2rawClassName(proguardClassName: String?, defaultClassName: String?): String? {
        return proguard2rawClass[proguardClassName] ?: defaultClassName
    }

    override fun raw2proguardPackageName(originalPackage: String?, defaultPackage: String?): String? {
        return raw2proguardPackage[originalPackage] ?: defaultPackage
    }
}
