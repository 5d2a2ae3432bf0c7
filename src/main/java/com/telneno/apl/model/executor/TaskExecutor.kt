package com.telneno.apl.model.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Discription:执行器
 */
class TaskExecutor {
    private var executors: ExecutorService =
        Executors.newFixedThreadPool(17)
    private var tasks = ArrayList<Future<*>>()
    /**
     * Waited on and cleared only by waitTasksFinish; this list is not synchronized.
     */
    fun submit(task: Runnable) {
        tasks.add(executors.submit(task))
    }

    /**
     * Blocks until each task ends in submit order; get() rethrows a task's failure, which leaves
     * the list uncleared.
     */
    fun waitTasksFinish() {
        for (task in tasks) {
            task.get()
        }
        tasks.clear()
    }
}
