/*
 * Classifies ASM method nodes so callers can tell trivial methods apart, with name checks for
 * constructors and static initializers and instruction scans for empty bodies, accessor-like
 * bodies and bodies without calls. Each scan ignores ASM pseudo-instructions, whose opcode is -1
 * (labels, line numbers, frames), and returns at the first disqualifying opcode.
 */
package com.telneno.apl.model.filter

import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.MethodNode

/**
 * Discription:方法过滤，去掉一些空的、单行、get set 构造函数之类的方法。
 */
object MethodFilter {

    fun isConstructor(methodName: String?): Boolean {
        // Substring match on the name; a null name gives false instead of throwing.
        return methodName?.contains("<init>") ?: false
    }

    fun isStaticConstructor(methodName: String?): Boolean {
        return methodName?.contains("<clinit>") ?: false
    }

    /**
     * 只包含字段读写、简单加载、常量与返回指令的方法
     */
    fun isGetSetMethod(methodNode: MethodNode): Boolean {
        for (insnNode in methodNode.instructions) {
            val opcode = insnNode.opcode
            if (-1 != opcode) {
                // Every opcode up to SALOAD (constants, local and array loads) passes the final
                // test, and the listed field, constant and return opcodes also pass. For example
                // ALOAD 0, GETFIELD, IRETURN gives true, while IADD, ISTORE or any invoke gives
                // false.
                if (opcode != Opcodes.GETFIELD &&
                    opcode != Opcodes.GETSTATIC &&
                    opcode != Opcodes.ACONST_NULL &&
                    opcode != Opcodes.ICONST_M1 &&
                    opcode != Opcodes.IRETURN &&
                    opcode != Opcodes.LRETURN &&
                    opcode != Opcodes.FRETURN &&
                    opcode != Opcodes.DRETURN &&
                    opcode != Opcodes.ARETURN &&
                    opcode != Opcodes.RETURN &&
                    opcode != Opcodes.PUTFIELD &&
                    opcode != Opcodes.PUTSTATIC &&
                    opcode != Opcodes.ICONST_0 &&
                    opcode != Opcodes.ICONST_1 &&
                    opcode > Opcodes.SALOAD
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 去除单行方法，注意方法中调用了super()
     */
    fun isSingleMethod(methodNode: MethodNode): Boolean {
        for (insnNode in methodNode.instructions) {
            val opcode = insnNode.opcode
            if (-1 != opcode) {
                // Any invoke opcode, so any call, including super(), makes this false.
                if (Opcodes.INVOKEVIRTUAL <= opcode && opcode <= Opcodes.INVOKEDYNAMIC) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Also true for abstract or native methods and for bodies holding only labels or line numbers,
     * since none of these has a real opcode.
     */
    fun isEmptyMethod(methodNode: MethodNode): Boolean {
        for (insnNode in methodNode.instructions) {
            val opcode = insnNode.opcode
            if (-1 != opcode) {
                return false
            }
        }
        return true
    }

    /**
     * 是否为空方法、get/set方法或不含方法调用的方法
     */
    fun isTrivialMethod(methodNode : MethodNode): Boolean {
        // Any one test suffices; a body without invoke opcodes already passes isSingleMethod,
        // which covers empty and accessor-like bodies too.
        return isEmptyMethod(methodNode) || isGetSetMethod(methodNode) || isSingleMethod(methodNode)
    }

}
