/*
 * Compiles three small classes, moves one into a jar, runs the registered transform over the
 * classes folder and the jar, and reads the rewritten bytecode with ASM to list the trace calls
 * each method gained. A second run with open switched off must leave every class unchanged, byte
 * for byte.
 */
package com.telneno.apl

import org.gradle.api.Project
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodInsnNode

import javax.tools.ToolProvider
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

import static org.junit.jupiter.api.Assertions.assertArrayEquals
import static org.junit.jupiter.api.Assertions.assertEquals

class AplTransformTest {

    @TempDir
    File dir

    private static final Map<String, String> SOURCES = [
            'com/demo/Main'   : 'package com.demo; public class Main { public static void main(String[] a) { load(); } ' +
                    'static void load() { System.out.println("load"); } }',
            'com/demo/lib/Net': 'package com.demo.lib; public class Net { public static long fetch() { return System.nanoTime(); } }',
            'other/Plain'     : 'package other; public class Plain { static void run() { System.out.println("run"); } }',
    ]

    /** Compiles the sources into the debug classes folder and moves Net into libs/net.jar. */
    private Map<String, byte[]> compile() {
        File classes = new File(dir, 'build/intermediates/javac/debug/classes')
        List<File> files = SOURCES.collect { name, code ->
            File file = new File(dir, "src/${name}.java")
            file.parentFile.mkdirs()
            file.text = code
            file
        }
        // The system compiler is only available when the tests run on a JDK; the three null
        // arguments use the process's standard streams.
        ToolProvider.systemJavaCompiler.run(null, null, null, (['-d', classes.path] + files*.path) as String[])
        File net = new File(classes, 'com/demo/lib/Net.class')
        new File(dir, 'libs').mkdirs()
        new ZipOutputStream(new File(dir, 'libs/net.jar').newOutputStream()).withCloseable {
            it.putNextEntry(new ZipEntry('com/demo/lib/Net.class'))
            it.write(net.bytes)
        }
        // The input bytes are read before Net.class is deleted. The map therefore holds all three
        // classes, while the classes folder keeps only Main and Plain, and Net reaches the
        // transform only as libs/net.jar.
        Map<String, byte[]> input = SOURCES.keySet().collectEntries { [it, new File(classes, "${it}.class").bytes] }
        net.delete()
        return input
    }

    private Map<String, byte[]> transform(Project project) {
        def transform = project.android.transforms[0]
        transform.transform(Android.invocation(project, transform))
        // Output paths follow the invocation's content names: the folder input is named classes,
        // and the jar input net is written as net.jar because its format is JAR.
        File out = new File(dir, 'build/intermediates/transforms/apl/debug')
        def jar = new ZipFile(new File(out, 'net.jar'))
        Map<String, byte[]> output = ['com/demo/Main', 'other/Plain'].collectEntries { [it, new File(out, "classes/${it}.class").bytes] }
        output['com/demo/lib/Net'] = jar.getInputStream(jar.getEntry('com/demo/lib/Net.class')).bytes
        jar.close()
        return output
    }

    /** The trace calls in each method, as "call(section)". */
    private static Map<String, List<String>> traceCalls(byte[] bytes) {
        def node = new ClassNode()
        new ClassReader(bytes).accept(node, 0)
        node.methods.collectEntries { method ->
            [method.name, method.instructions.findAll {
                // The instruction before each matched call is read as a constant load, so its cst
                // gives the section name, and a call becomes for example beginSectionMethod(page).
                it instanceof MethodInsnNode && it.owner == 'com/telneno/data/handler/trace/APLTrace'
            }.collect { "${it.name}(${it.previous.cst})".toString() }]
        }
    }

    @Test
    void configuredMethodsCallTheTraceSdk() {
        Map<String, byte[]> input = compile()
        new File(dir, 'build.gradle').text = '''apply plugin: 'com.telneno.apl'
            apl { log true; trace { packageConfig { tracePackage = 'com.demo' } } }
            methodConfig {
                page { beginMethod = 'com.demo.Main.main'; endMethod = 'com.demo.Main.main'; endTrace = true }
                fetch { beginMethod = 'com.demo.Main.load'; endMethod = 'com.demo.lib.Net.fetch' }
                plain { beginMethod = 'other.Plain.run'; endMethod = 'other.Plain.run' }
                boot { beginMethod = 'com.demo.Main.load' }
            }'''
        Project project = Start.load(dir)
        Map<String, byte[]> output = transform(project)

        // page begins and ends in main and sets endTrace, so main gets the trace-ending call. boot
        // has no endMethod, yet it still adds a begin call to load, ahead of fetch's begin.
        assertEquals(['<init>': [], main: ['beginSectionMethod(page)', 'endSectionMethodTrace(page)'],
                      load    : ['beginSectionMethod(boot)', 'beginSectionMethod(fetch)']], traceCalls(output['com/demo/Main']))
        // fetch ends in a class that exists only inside libs/net.jar, so this checks that jar
        // inputs are rewritten too.
        assertEquals(['<init>': [], fetch: ['endSectionMethod(fetch)']], traceCalls(output['com/demo/lib/Net']))
        // other.Plain lies outside the traced package com.demo, so its configured section adds
        // nothing and the bytes stay identical.
        assertArrayEquals(input['other/Plain'], output['other/Plain'])
        assertEquals(3, new File(dir, 'build/aplout/debug.log').readLines().size())

        // With open false, the same inputs must pass through untouched, including Net read back
        // out of the output jar.
        project.apl.open = false
        transform(project).each { name, bytes -> assertArrayEquals(input[name], bytes, name) }
    }
}
