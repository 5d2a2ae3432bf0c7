/*
 * Wraps a class writer. Methods named as constructors or static initializers pass straight
 * through. Every other method is buffered whole in a MethodNode and then replayed in one of two
 * ways. If MethodFilter rates it trivial, it goes directly to the writer. Otherwise its MethodInfo
 * is added to the shared traced list and it is replayed through TracePathMethodVisitor.
 */
package com.telneno.apl.model.visitor

import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.bean.MethodInfo
import com.telneno.apl.model.filter.MethodFilter
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.tree.MethodNode

/**
 * Hands each method to TracePathMethodVisitor, except constructors, static initializers and the
 * methods MethodFilter.isTrivialMethod marks, and adds each method it hands on to traced.
 */
class TraceClassVisitor(
    api: Int,
    cv: ClassVisitor,
    private val config: Config,
    private val traced: MutableList<MethodInfo>
) : ClassVisitor(api, cv) {

    /**
     * Set in visit, which ASM calls before any visitMethod, so each MethodInfo gets the internal
     * name of the class that owns it.
     */
    private var className: String? = null

    override fun visit(version: Int, access: Int, name: String?, signature: String?, superName: String?, interfaces: Array<out String>?) {
        className = name
        super.visit(version, access, name, signature, superName, interfaces)
    }

    override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor? {
        val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
        if (MethodFilter.isConstructor(name) || MethodFilter.isStaticConstructor(name)) {
            return mv
        }
        // Buffering lets isTrivialMethod inspect the full instruction list before any bytes reach
        // the writer.
        return object : MethodNode(api, access, name, descriptor, signature, exceptions) {
            override fun visitEnd() {
                super.visitEnd()
                if (MethodFilter.isTrivialMethod(this)) {
                    accept(mv)
                } else {
                    // The id starts at 0; AplTransform gives the real ids by list position before
                    // it writes the log.
                    traced.add(MethodInfo.create(0, access, className, name, descriptor))
                    accept(TracePathMethodVisitor(api, mv, access, name, descriptor, className, config))
                }
            }
        }
    }
}
