/*
 * Instruments each visited method with static calls into the configured trace class so that a
 * named section opens and closes around configured code paths. Each entry in
 * traceConfig.traceMethods is compared against this method's name text at entry and again at each
 * exit. A method matching beginMethod gets a begin call on entry. A method matching only endMethod
 * gets the end call on entry. A method matching both gets its end call at exit.
 */
package com.telneno.apl.model.visitor

import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.bean.MethodInfo
import com.telneno.apl.model.utils.Utils
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.commons.AdviceAdapter

class TracePathMethodVisitor(
    api: Int,
    mv: MethodVisitor?,
    access: Int,
    name: String?,
    desc: String?,
    className: String?,
    traceConfig: Config
) : AdviceAdapter(api, mv, access, name, desc) {

    /**
     * Name text built once in init and reused by every prefix check, so it must be set before
     * onMethodEnter runs.
     */
    private var methodName : String?
    private var name : String ?
    private var className : String?
    var traceConfig : Config
    init {
        this.traceConfig = traceConfig
        methodName = MethodInfo.create(0, access,className, name, desc).getMethodNameText()
        this.className = className
        this.name = name
    }

    override fun onMethodEnter() {
        super.onMethodEnter()
        pathMethodTraceStart()
    }

    /**
     * 路径方法切面切入sdk
     */
    private fun pathMethodTraceStart() {
        // One method can match several entries, in which case one call is injected per match, in
        // list order.
        traceConfig.traceMethods.forEach {
            // Case-sensitive prefix match after Utils.dot2Separator is applied to both sides.
            if (Utils.dot2Separator(methodName).startsWith(Utils.dot2Separator(it.beginMethod),false)) {
                // The entry's name is pushed as the single String argument matching the
                // "(Ljava/lang/String;)V" descriptor.
                mv.visitLdcInsn(it.name)
                // call SDK's 'beginSectionMethod(name)'
                mv.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    traceConfig.traceClass,
                    "beginSectionMethod",
                    "(Ljava/lang/String;)V",
                    false
                )
                // Only the begin log is gated by logTraceInfo; the end logs print unconditionally.
                if (traceConfig.logTraceInfo){
                    println("apl-${it.name}-trace-begin: ${methodName?:"未知"}")
                }
            }
            // The begin-prefix exclusion keeps a method that matches both prefixes from being
            // closed on entry; pathMethodTraceEnd closes it at exit instead.
            if (it.endMethod.isNotEmpty() && Utils.dot2Separator(methodName).startsWith(Utils.dot2Separator(it.endMethod),false) &&
                !Utils.dot2Separator(methodName).startsWith(Utils.dot2Separator(it.beginMethod),false)){
                // endTrace picks which static end method is invoked.
                val endMethodName =if (it.endTrace) "endSectionMethodTrace" else "endSectionMethod"
                mv.visitLdcInsn(it.name)
                // call SDK's end section method with the trace name
                mv.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    traceConfig.traceClass,
                    endMethodName,
                    "(Ljava/lang/String;)V",
                    false
                )
                println("apl-${it.name}-trace-end: ${methodName?:"未知"}")
            }
        }
    }

    /**
     * AdviceAdapter calls this before each return and athrow, so the end call is injected once per
     * exit point.
     */
    override fun onMethodExit(opcode: Int) {
        super.onMethodExit(opcode)

        pathMethodTraceEnd()
    }

    private fun pathMethodTraceEnd(){
        traceConfig.traceMethods.forEach {
            if (Utils.dot2Separator(methodName).startsWith(Utils.dot2Separator(it.beginMethod),false) &&
                it.endMethod.isNotEmpty() && Utils.dot2Separator(methodName).startsWith(Utils.dot2Separator(it.endMethod),false)){
                val endMethodName =if (it.endTrace) "endSectionMethodTrace" else "endSectionMethod"
                mv.visitLdcInsn(it.name)
                // call SDK's end section method with the trace name
                mv.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    traceConfig.traceClass,
                    endMethodName,
                    "(Ljava/lang/String;)V",
                    false
                )
                println("apl-${it.name}-trace-end: ${methodName?:"未知"}")
            }
        }
    }

}
