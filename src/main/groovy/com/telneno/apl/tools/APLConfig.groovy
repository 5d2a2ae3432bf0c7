/*
 * Holds settings read as project.apl; trace(Action) edits the single final Trace.
 */
package com.telneno.apl.tools

import org.gradle.api.Action

class APLConfig {
    boolean open  = true
    boolean log   = false
    String launcher = ''
    final Trace trace = new Trace()

    void trace(Action<? super Trace> action){
        action.execute(trace)
    }
}
