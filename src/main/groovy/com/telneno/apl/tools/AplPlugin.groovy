/*
 * Applied as com.telneno.apl: creates the apl extension (with the methodConfig container), the
 * three adb tasks, and, under the Android plugin, the class transform.
 */
package com.telneno.apl.tools

import com.telneno.apl.model.extention.Apl
import com.telneno.apl.model.transform.AplTransform
import org.gradle.api.Plugin
import org.gradle.api.Project

class AplPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.extensions.create('apl', Apl, project)
        project.tasks.register('aplInstall', InstallTask)
        project.tasks.register('aplOpen', AplTask)
        project.tasks.register('aplUI', UITask)
        if (project.extensions.findByName('android') != null) {
            project.android.registerTransform(new AplTransform(project))
        }
    }
}
