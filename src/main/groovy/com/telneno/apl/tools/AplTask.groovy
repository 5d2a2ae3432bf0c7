/*
 * Gradle task whose one action runs two shell commands in turn through the inherited commandLine
 * and exeCommand, using one port for both.
 */
package com.telneno.apl.tools

import org.gradle.api.tasks.TaskAction

class AplTask extends AdbCommandTask {

    AplTask() {
        setGroup('android performance')
    }

    @TaskAction
    def pan() {
        // forward the device port locally, then open the page served through it
        commandLine = String.format('adb forward tcp:%s tcp:%s', '5392', '5392')
        exeCommand()
        // commandLine is reassigned here, so each exeCommand call runs whatever command was set
        // just before it.
        commandLine = String.format('open http://localhost:%s/index.html', '5392')
        exeCommand()
    }
}
