/*
 * Checks the plugin on a real Gradle project that Start.load builds from a build.gradle written
 * into a temporary folder. One test reads back the apl extension, the methodConfig container, the
 * three tasks and the registered transform. The other runs the install task's actions twice to see
 * when it launches the project's gradlew.
 */
package com.telneno.apl

import com.telneno.apl.tools.AplTask
import com.telneno.apl.tools.InstallTask
import com.telneno.apl.tools.UITask
import org.gradle.api.Project
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

class AplPluginTest {

    @TempDir
    File dir

    private Project load(String script) {
        // The plugin line is prepended, so every script applies the plugin before its own
        // configuration blocks run.
        new File(dir, 'build.gradle').text = "apply plugin: 'com.telneno.apl'\n" + script
        return Start.load(dir)
    }

    @Test
    void buildScriptConfiguresExtensionAndTasks() {
        Project project = load('''
            apl {
                launcher 'com.demo/.MainActivity'
                log true
                trace { packageConfig { tracePackage = 'com.demo'; excludePaths = ['/skip'] } }
            }
            methodConfig {
                page { beginMethod = 'com.demo.Main.onCreate'; endMethod = 'com.demo.Main.onResume'; endTrace = true }
            }''')
        def apl = project.apl
        // The script never sets open, so the test expects it to default to true.
        assertEquals(['com.demo/.MainActivity', true, true], [apl.launcher, apl.log, apl.open])
        assertEquals([['com.demo', ['/skip']]], apl.trace.tracePackages.collect { [it.tracePackage, it.excludePaths] })
        assertEquals([['page', 'com.demo.Main.onCreate', 'com.demo.Main.onResume', true]],
                project.methodConfig.collect { [it.name, it.beginMethod, it.endMethod, it.endTrace] })
        // Gradle registers tasks as generated subclasses of the declared type, so the test
        // compares the superclass.
        assertEquals([InstallTask, AplTask, UITask], ['aplInstall', 'aplOpen', 'aplUI'].collect {
            project.tasks.getByName(it).class.superclass
        })
        assertEquals(['apl'], project.android.transforms*.name)
    }

    @Test
    @Timeout(value = 60L, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void commandsRunOnlyWithSdkDir() {
        def task = load('').tasks.getByName('aplInstall')
        File ran = new File(dir, 'ran')
        // A long build log on both streams must not block the command.
        new File(dir, 'gradlew').text = "seq 100000; seq 100000 >&2; touch ${ran.path}\n"
        // The actions run directly, not through a build, and no local.properties exists yet, so
        // gradlew must not run.
        task.actions.each { it.execute(task) }
        assertFalse(ran.exists())

        new File(dir, 'local.properties').text = "sdk.dir=${dir.path}\n"
        task.actions.each { it.execute(task) }
        assertTrue(ran.exists())
    }
}
