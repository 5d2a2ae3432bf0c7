/*
 * Instruments the classes of the project, its subprojects and external libraries during the
 * Android build. It builds a Config from the apl extension and parses a class filter only when
 * apl.open is set. When the variant's mapping file exists, it passes that filter through ProGuard
 * names. Every directory and jar input is then copied to its output on the executor, with each
 * file passed through process, and the methods that were instrumented are gathered into one shared
 * list. Once the tasks are done, that list can be numbered and written to a per-variant log.
 */
package com.telneno.apl.model.transform

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.telneno.apl.model.Constants
import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.bean.MethodInfo
import com.telneno.apl.model.configuration.TraceConfigParser
import com.telneno.apl.model.executor.TaskExecutor
import com.telneno.apl.model.extention.Apl
import com.telneno.apl.model.filter.ClassFilter
import com.telneno.apl.model.mapping.MappingCollector
import com.telneno.apl.model.mapping.MappingReader
import com.telneno.apl.model.visitor.TraceClassVisitor
import org.gradle.api.Project
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import java.io.File
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Rewrites the app's classes so the methods in methodConfig call the trace SDK; with apl.open
 * false every input is copied unchanged.
 */
class AplTransform(private val project: Project) : Transform() {

    private val executor = TaskExecutor()

    override fun getName(): String = "apl"

    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> =
        mutableSetOf(QualifiedContent.DefaultContentType.CLASSES)

    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = mutableSetOf(
        QualifiedContent.Scope.PROJECT,
        QualifiedContent.Scope.SUB_PROJECTS,
        QualifiedContent.Scope.EXTERNAL_LIBRARIES
    )

    override fun isIncremental(): Boolean = false

    override fun transform(invocation: TransformInvocation) {
        val apl = project.extensions.getByType(Apl::class.java)
        val variant = invocation.context.variantName
        val outputProvider = invocation.outputProvider
        // Because the transform is not incremental, every earlier output is cleared and all inputs
        // are written again.
        outputProvider.deleteAll()

        val config = Config()
        config.trace = apl.trace
        config.traceAll = apl.trace?.traceAll ?: false
        // When the trace block is missing, traceAll is false and the method list is empty.
        config.traceMethods = apl.trace?.traceMethods?.toTypedArray() ?: arrayOf()
        config.logTraceInfo = apl.log
        config.mappingDir = File(project.buildDir, "outputs/${Constants.MAPPING_FILE_DIR}/$variant").absolutePath
        config.traceClassOutDir = File(project.buildDir, Constants.CLASS_OUTPUT_DIR).absolutePath
        config.aplTraceClassesFile = File(project.projectDir, Constants.APL_TRACE_FILE_NAME).absolutePath
        // A null filter turns instrumentation off, and process then returns every input unchanged.
        val filter: ClassFilter? = if (apl.open) TraceConfigParser().parseTraceClass(config) else null
        val mappingFile = File(config.mappingDir, Constants.MAPPING_FILE_NAME)
        // Names are converted only when tracing is on and the variant's mapping file exists;
        // otherwise the filter keeps the names it was parsed with.
        if (filter != null && mappingFile.isFile) {
            val mapping = MappingCollector()
            MappingReader(mappingFile).read(mapping)
            filter.proguardConvert(mapping)
        }
        // Wrapped because tasks run by the executor add to it through TraceClassVisitor.
        val traced = Collections.synchronizedList(ArrayList<MethodInfo>())

        fun process(path: String, bytes: ByteArray): ByteArray {
            // Directory files and jar entries both arrive here as /-separated relative paths such
            // as com/a/Foo.class, so one check covers both kinds of input.
            if (filter == null || !filter.needTrace(path) || !config.traceMethod(path)) {
                return bytes
            }
            // COMPUTE_MAXS recomputes max stack and locals after the injected calls; stack map
            // frames are not recomputed here.
            val writer = ClassWriter(ClassWriter.COMPUTE_MAXS)
            // EXPAND_FRAMES gives the visitors stack map frames in expanded form.
            ClassReader(bytes).accept(TraceClassVisitor(Opcodes.ASM9, writer, config, traced), ClassReader.EXPAND_FRAMES)
            return writer.toByteArray()
        }

        for (input in invocation.inputs) {
            for (dirInput in input.directoryInputs) {
                val outDir = outputProvider.getContentLocation(dirInput.name, dirInput.contentTypes, dirInput.scopes, Format.DIRECTORY)
                executor.submit(Runnable {
                    dirInput.file.walk().filter { it.isFile }.forEach { file ->
                        val path = file.relativeTo(dirInput.file).invariantSeparatorsPath
                        val outFile = File(outDir, path)
                        // Nested package folders must exist before the file is written.
                        outFile.parentFile.mkdirs()
                        outFile.writeBytes(process(path, file.readBytes()))
                    }
                })
            }
            for (jarInput in input.jarInputs) {
                val outJar = outputProvider.getContentLocation(jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR)
                executor.submit(Runnable {
                    outJar.parentFile.mkdirs()
                    ZipFile(jarInput.file).use { zip ->
                        ZipOutputStream(outJar.outputStream()).use { out ->
                            for (entry in zip.entries()) {
                                // Only the entry name is copied, not its time or other entry
                                // metadata.
                                out.putNextEntry(ZipEntry(entry.name))
                                out.write(process(entry.name, zip.getInputStream(entry).readBytes()))
                                out.closeEntry()
                            }
                        }
                    }
                })
            }
        }
        // The log below reads traced, so it has to come after this wait on the submitted tasks.
        executor.waitTasksFinish()

        if (filter != null && config.logTraceInfo) {
            val logFile = File(config.traceClassOutDir, "$variant.log")
            logFile.parentFile.mkdirs()
            // Ids follow the order in which methods were added, so three entries get ids 0, 1 and
            // 2, with one line each and a final newline.
            logFile.writeText(traced.mapIndexed { id, info -> info.id = id; info }.joinToString("\n", postfix = "\n"))
        }
    }
}
