/*
 * Builds a ClassFilter from a trace configuration that combines three sources: a class named in
 * the extension, a class listed in a traceClasses.apl file, and a package with one excluded path.
 * It then checks which class-file paths the filter selects, before and after a ProGuard mapping
 * renames them.
 */
package com.telneno.apl

import com.telneno.apl.model.bean.Config
import com.telneno.apl.model.configuration.TraceConfigParser
import com.telneno.apl.model.extention.TraceConfig
import com.telneno.apl.model.filter.ClassFilter
import com.telneno.apl.model.mapping.MappingCollector
import com.telneno.apl.model.mapping.MappingReader
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals

class ClassFilterTest {

    @TempDir
    File dir

    private ClassFilter parse() {
        def trace = new TraceConfig(ProjectBuilder.builder().withProjectDir(dir).build())
        // This entry is a dotted name ending in .class, while the file below lists a slash path;
        // the filter is expected to match both forms.
        trace.traceClasses << 'com.tools.Clock.class'
        trace.packageConfig { tracePackage = 'com.shop'; excludePaths = ['/legacy'] }
        new File(dir, 'traceClasses.apl').text = '# traced besides the packages\n[classes]\ncom/tools/Timer.class\n'
        def config = new Config(trace: trace, aplTraceClassesFile: new File(dir, 'traceClasses.apl').path)
        return new TraceConfigParser().parseTraceClass(config)
    }

    private static void assertTrace(Map<String, Boolean> expected, ClassFilter filter) {
        assertEquals(expected, expected.collectEntries { path, traced -> [path, filter.needTrace(path)] })
    }

    @Test
    void needTraceFollowsClassesPackagesAndExclusions() {
        // Nested classes follow their outer class and the excluded path removes a subpackage. The
        // generated R class and non-class files are expected to fall outside the filter.
        assertTrace([
                'com/tools/Clock.class'          : true,
                'com/tools/Clock$Tick.class'     : true,
                'com/tools/Timer.class'          : true,
                'com/tools/Other.class'          : false,
                'com/shop/Cart.class'            : true,
                'com/shop/legacy/OldCart.class'  : false,
                'com/shop/R$id.class'            : false,
                'com/shop/Cart.java'             : false,
        ], parse())
    }

    @Test
    void proguardMappingRenamesWhatIsTraced() {
        def mappingFile = new File(dir, 'mapping.txt')
        mappingFile.text = '''com.tools.Clock -> x.y:
    long start -> a
    1:4:void tick(int) -> a
com.shop.Cart -> q.a:
    java.lang.String total() -> b
com.shop.legacy.OldCart -> q.b.a:
'''
        def filter = parse()
        def mapping = new MappingCollector()
        new MappingReader(mappingFile).read(mapping)
        filter.proguardConvert(mapping)
        // Renamed names replace the originals, so Clock is traced only as x/y. The package
        // com.shop is expected to follow its classes to q, so q/c.class is traced although the
        // mapping omits it. q/b/a.class falls under the excluded legacy path and is not traced.
        // Timer is absent from the mapping and keeps its name.
        assertTrace([
                'x/y.class'            : true,
                'q/c.class'            : true,
                'q/b/a.class'          : false,
                'com/tools/Timer.class': true,
                'com/tools/Clock.class': false,
        ], filter)
    }
}
