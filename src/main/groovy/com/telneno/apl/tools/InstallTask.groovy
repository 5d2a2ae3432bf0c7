/*
 * Rebuilds the debug APK through the project's gradlew and installs it with adb from the SDK
 * platform-tools. When apl.launcher is set, it then starts that activity and opens the page
 * forwarded on port 5392.
 */
package com.telneno.apl.tools

import org.gradle.api.tasks.TaskAction

class InstallTask extends AdbCommandTask {

    @TaskAction
    def pan() {

        String project_path = getProject().getRootDir().getAbsolutePath()
        commandLine = "sh " + project_path + "/gradlew clean assembleDebug -S "
        exeCommand()

        // The path assumes the default debug output name; if no file is there, only a message is
        // printed.
        String path = getProject().getBuildDir().absolutePath + File.separator + "outputs" + File.separator + "apk" + File.separator + "debug" + File.separator + "app-debug.apk"
        if (new File(path).exists()) {
            def sdkDirPath = parseAndroidSDKPath(getProject()) + "/platform-tools/"
            commandLine = sdkDirPath + "adb install -r " + path
            exeCommand()
            // Without a launcher, the task stops after the install.
            if (!"".equals(project.apl.launcher)) {
                commandLine = sdkDirPath + "adb shell am start -S -W ${project.apl.launcher}"
                exeCommand()
                commandLine = String.format("adb forward tcp:%s tcp:%s", "5392", "5392")
                exeCommand()
                commandLine = String.format("open http://localhost:%s/index.html", "5392")
                return exeCommand()
            }
            return null
        }
        println("${path} does not exist!")
    }
}
