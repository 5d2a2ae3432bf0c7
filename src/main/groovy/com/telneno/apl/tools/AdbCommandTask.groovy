/*
 * Base Gradle task in group apl that runs the shell command held in commandLine and echoes its
 * standard output. Subclasses set commandLine and call exeCommand several times in a row. Each run
 * needs sdk.dir in the root local.properties, and errors are printed rather than thrown.
 */
package com.telneno.apl.tools

import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.tasks.TaskAction

class AdbCommandTask extends DefaultTask {

    String commandLine = ""

    AdbCommandTask() {
        setGroup("apl")
    }

    @TaskAction
    def exeCommand() {
        println(commandLine)
        // An empty command is printed and then skipped.
        if ("".equals(commandLine)) {
            return
        }

        def reader = null
        try {
            // Commands only run when an Android SDK location is configured
            String sdkDirPath = parseAndroidSDKPath(getProject())
            if (sdkDirPath == null || sdkDirPath.equals('')) return
            // exec splits commandLine on whitespace, so quoted arguments are not kept together;
            // output is read while the process runs, and its error stream goes to System.err.
            Process process = Runtime.getRuntime().exec(commandLine)
            process.consumeProcessErrorStream(System.err)
            reader = new LineNumberReader(new InputStreamReader(process.getInputStream()))
            def readString = null
            while ((readString = reader.readLine()) != null) {
                println(readString)
            }
            process.waitFor()

        } catch (Throwable throwable) {
            throwable.printStackTrace()
        } finally {
            if (reader != null)
                reader.close()
        }
    }

    /**
     * Returns sdk.dir from the root local.properties, null when the key is absent, or an empty
     * string when reading fails.
     */
    protected String parseAndroidSDKPath(Project project) {
        try {
            def local_p = project.getRootDir().getAbsolutePath() + File.separator + "local.properties"
            if (local_p == null) return ""
            Properties p = new Properties()
            new File(local_p).withInputStream { p.load(it) }
            return p.getProperty("sdk.dir")
        } catch (Throwable throwable) {
            throwable.printStackTrace()
            return ""
        }
    }
}
