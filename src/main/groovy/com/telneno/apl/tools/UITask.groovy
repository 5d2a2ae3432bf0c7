/*
 * Forwards local port 5392 to the device and opens its index page, using adb from PATH.
 */
package com.telneno.apl.tools

import org.gradle.api.tasks.TaskAction

class UITask extends AdbCommandTask {

    @TaskAction
    def pan() {
        commandLine = String.format("adb forward tcp:%s tcp:%s", "5392", "5392")
        exeCommand()
        commandLine = String.format("open http://localhost:%s/index.html", "5392")
        exeCommand()
    }
}
