/*
 * Describes one method by id, access flags, class, name and descriptor. create passes the class
 * and descriptor through Utils.separator2Dot. equals compares getMethodNameText, so the id and the
 * flags other than the native bit do not affect equality.
 */
package com.telneno.apl.model.bean

import com.telneno.apl.model.utils.Utils
import org.objectweb.asm.Opcodes

class MethodInfo(var id: Int = 0,
                 var accessFlag: Int = 0,
                 var className: String? = null,
                 var methodName: String? = null,
                 var desc: String? = null
) {

    companion object {
        /**
         * The class and descriptor are stored after Utils.separator2Dot, while the name is stored
         * as given.
         */
        fun create(id: Int, accessFlag: Int, className: String?, methodName: String?, desc: String?): MethodInfo {
            val methodInfo = MethodInfo()
            methodInfo.id = id
            methodInfo.accessFlag = accessFlag
            methodInfo.className = Utils.separator2Dot(className)
            methodInfo.methodName = methodName
            methodInfo.desc = Utils.separator2Dot(desc)
            return methodInfo
        }
    }

    /**
     * A native method or a null desc gives Class.name, and otherwise Class.name.desc, so a native
     * method never equals a non-native one that has a desc.
     */
    fun getMethodNameText(): String {
        return if (desc == null || isNativeMethod()) {
            "$className.$methodName"
        } else {
            "$className.$methodName.$desc"
        }
    }

    /**
     * For example, id 3, flags 9, class a.B, name run and desc ()V give 3,9,a.B run ()V; the desc
     * is left out under the same rule as getMethodNameText.
     */
    override fun toString(): String {
        return if (desc == null || isNativeMethod()) {
            "$id,$accessFlag,$className $methodName"
        } else {
            "$id,$accessFlag,$className $methodName $desc"
        }
    }

    fun isNativeMethod(): Boolean {
        // Tests only the ACC_NATIVE bit of accessFlag.
        return (accessFlag and Opcodes.ACC_NATIVE) != 0
    }

    override fun equals(other: Any?): Boolean {
        return if (other is MethodInfo) {
            other.getMethodNameText() == getMethodNameText()
        } else {
            false
        }
    }
}
