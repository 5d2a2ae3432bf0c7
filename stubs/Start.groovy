/*
 * Stand-in for the app's own Gradle and the Android Gradle Plugin (neither can run here): makes a
 * real Project on an app folder, applies its build.gradle, then runs the named task's actions.
 * The task name transformClasses runs each transform registered on the stand-in android extension
 * over build/intermediates/javac/debug/classes and libs/*.jar, as AGP does for the debug variant.
 * Usage: Start <app folder> <task>
 */
import com.android.build.api.transform.Context
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

class Start {

    static void main(String[] args) {
        // Gradle's own worker threads keep the JVM alive, so the run ends with an explicit exit.
        try {
            Project project = load(new File(args[0]).absoluteFile)
            if (args[1] == 'transformClasses') {
                project.android.transforms.each { Transform transform ->
                    transform.transform(Android.invocation(project, transform))
                    println("${transform.name}: wrote ${new File(project.buildDir, "intermediates/transforms/${transform.name}/debug")}")
                }
            } else {
                def task = project.tasks.getByName(args[1])
                task.actions.each { it.execute(task) }
            }
        } catch (Throwable failure) {
            failure.printStackTrace()
            System.exit(1)
        }
        System.exit(0)
    }

    static Project load(File dir) {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.extensions.add('android', new Android())
        project.apply(from: new File(dir, 'build.gradle'))
        return project
    }
}

/** Stand-in for AGP's android extension: keeps the transforms handed to registerTransform. */
class Android {

    List<Transform> transforms = []

    void registerTransform(Transform transform, Object... dependencies) {
        transforms << transform
    }

    /** The debug variant's classes and libs/*.jar as one invocation, with outputs under build/. */
    static TransformInvocation invocation(Project project, Transform transform) {
        File out = new File(project.buildDir, "intermediates/transforms/${transform.name}/debug")
        def content = { File file, String name ->
            [getFile: { file }, getName: { name }, getContentTypes: { transform.inputTypes },
             getScopes: { transform.scopes }]
        }
        File classes = new File(project.buildDir, 'intermediates/javac/debug/classes')
        def dirs = classes.isDirectory() ? [content(classes, 'classes')] : []
        def jars = (new File(project.projectDir, 'libs').listFiles() ?: [] as File[])
                .findAll { it.name.endsWith('.jar') }.collect { content(it, it.name - '.jar') }
        def input = [getDirectoryInputs: { dirs.collect { it as DirectoryInput } },
                     getJarInputs      : { jars.collect { it as JarInput } }]
        def outputs = [deleteAll         : { project.delete(out) },
                       getContentLocation: { String name, types, scopes, Format format ->
                           new File(out, format == Format.JAR ? "${name}.jar" : name)
                       }]
        def context = [getVariantName: { 'debug' }, getPath: { ":transformClasses" }, getTemporaryDir: { project.buildDir }]
        return [getContext     : { context as Context },
                getInputs      : { [input as TransformInput] },
                getOutputProvider: { outputs as TransformOutputProvider },
                getReferencedInputs: { [] }, getSecondaryInputs: { [] }, isIncremental: { false }] as TransformInvocation
    }
}
