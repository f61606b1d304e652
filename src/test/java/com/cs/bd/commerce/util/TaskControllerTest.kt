/*
 * Checks TaskController ordering with three links: one holding A, one holding B then C, and an
 * empty one. Each task finishes from its own thread after a set delay.
 */
package com.cs.bd.commerce.util

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

// Under Robolectric: the coroutines' Android pre-handler must not load the plain android.os.Build in this JVM.
@RunWith(RobolectricTestRunner::class)
class TaskControllerTest {
    @Test
    fun linksRunInParallelAndTasksOfALinkInOrder() {
        val controller = TaskController()
        val events = Collections.synchronizedList(ArrayList<String>())
        val allFinished = CountDownLatch(1)
        controller.registerTaskStateListener(object : TaskController.TaskStateListener {
            override fun onAllTasksFinished() = allFinished.countDown()
            override fun onTaskFinished(task: TaskController.ITask<*>) {
                events.add("finished ${task.tag}")
            }
            override fun onTaskStarted(task: TaskController.ITask<*>) {}
        })
        // Each task body records its start and returns at once. A new thread sleeps, records
        // "done" and calls finish, so completion arrives off the dispatcher.
        fun task(tag: String, millis: Long) = controller.Task<String>(tag, Dispatchers.IO) { t, cont ->
            events.add("run $tag")
            thread {
                Thread.sleep(millis)
                events.add("done $tag")
                t.finish(cont, tag)
            }
        }
        val builder = controller.TaskLinkBuilder()
        builder.newTaskLink().addTask(task("A", 300))
        builder.newTaskLink().addTask(task("B", 100)).addTask(task("C", 10))
        builder.newTaskLink()
        controller.execute(builder.build())

        // With A at 300 ms and B at 100 ms, C must start after B is done but before A is done, so
        // tasks in a link run in order and links run side by side.
        assertTrue(allFinished.await(5, TimeUnit.SECONDS))
        assertTrue(events.indexOf("run C") > events.indexOf("done B"))
        assertTrue(events.indexOf("run C") < events.indexOf("done A"))
        // taskSet_1 and taskSet are tags that no task() call here gives, and their finishes must
        // be reported in this order.
        assertTrue(events.indexOf("finished taskSet_1") < events.indexOf("finished taskSet"))
    }
}
