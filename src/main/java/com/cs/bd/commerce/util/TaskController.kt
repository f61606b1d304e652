/*
 * Runs coroutine-based tasks and reports their progress to registered listeners. A Task suspends
 * until its callback passes the continuation back through finish. A TaskSet runs its children one
 * by one or all at once, and waits for them. TaskLinkBuilder turns chains of tasks into one
 * parallel set of sequential sets. execute starts a root task on GlobalScope, and all tasks made
 * by one controller share its listener list.
 */
package com.cs.bd.commerce.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 任务控制器
 *
 * 支持以下功能
 * 多任务执行
 * 阻塞异步任务执行
 * 定制每个任务运行的线程环境
 * 监听每个任务的执行情况
 * 所有任务执行是否完成
 */
class TaskController {
    /**
     * Copy-on-write lets listeners be added or removed while a task on another thread iterates
     * them, and addIfAbsent keeps each listener at most once.
     */
    private val listeners = CopyOnWriteArrayList<TaskStateListener>()

    // 监听每个任务的执行状态
    fun registerTaskStateListener(listener: TaskStateListener) {
        listeners.addIfAbsent(listener)
    }

    // 取消监听每个任务的执行状态
    fun unregisterTaskStateListener(listener: TaskStateListener) {
        listeners.remove(listener)
    }

    fun execute(task: ITask<*>) {
        // The call returns at once and the root task runs on the Default pool. onAllTasksFinished
        // fires only after the root task, and for a TaskSet all its children, has resumed.
        GlobalScope.launch(Dispatchers.Default) {
            task.execute()
            for (listener in listeners) {
                listener.onAllTasksFinished()
            }
        }
    }

    inner class Task<T> (
        override var tag: String? = null,
        val dispatcher: CoroutineDispatcher,
        private val callback: (ITask<T>, Continuation<T>) -> Unit
    ): ITask<T> {

        // 挂起直到回调中调用 finish
        override suspend fun execute(): T {
            // Listeners see onTaskStarted before the callback runs. The coroutine stays suspended
            // until the callback, now or later on any thread, hands the continuation to finish.
            return suspendCoroutine { cont ->
                for (listener in listeners){
                    listener.onTaskStarted(this)
                }
                callback.invoke(this, cont)
            }
        }

        /**
         * Resumes the suspended execute with value, then tells listeners that the task finished.
         */
        override fun <R> finish(cont: Continuation<R>, value: R) {
            cont.resumeWith(Result.success(value))
            for (listener in listeners){
                listener.onTaskFinished(this)
            }
        }
    }

    inner class TaskSet(
        override var tag: String? = null,
        // 任务集中的任务是否顺序执行
        private val isSequential: Boolean
    ): ITask<Unit> {

        /**
         * Stays null until tasks are added; while it is null, execute returns without notifying
         * listeners.
         */
        private var tasks: ArrayList<ITask<*>>? = null

        fun addTasks(vararg tasks: ITask<*>) {
            if (this.tasks == null) {
                this.tasks = ArrayList()
            }
            for (task in tasks) {
                this.tasks!!.add(task)
            }
        }

        /**
         * Replaces any earlier tasks and keeps the caller's list itself, so later changes to that
         * list change this set.
         */
        fun addTasks(tasks: ArrayList<ITask<*>>) {
            this.tasks = tasks
        }

        // 任务集的执行
        override suspend fun execute() {
            val localTasks = tasks ?: return
            for (listener in listeners){
                listener.onTaskStarted(this)
            }
            // 无序的任务集
            if (!isSequential) {
                // Every child starts at once, a Task on its own dispatcher and a TaskSet on
                // Default. The awaits below hold this set open until all are done, and a child of
                // any other kind is skipped.
                val deferred = ArrayList<Deferred<*>>()
                for (task in localTasks) {
                    when (task) {
                        is Task<*> -> {
                            deferred.add(GlobalScope.async(task.dispatcher) {
                                task.execute()
                            })
                        }
                        is TaskSet -> {
                            deferred.add(GlobalScope.async(Dispatchers.Default) {
                                task.execute()
                            })
                        }
                    }
                }
                for (defer in deferred) {
                    defer.await()
                }
            } else {
                // withContext waits for each child before the next one starts, so children run in
                // list order.
                for (task in localTasks) {
                    when (task) {
                        is Task<*> -> {
                            withContext(task.dispatcher) {
                                task.execute()
                            }
                        }
                        is TaskSet -> {
                            withContext(Dispatchers.Default) {
                                task.execute()
                            }
                        }
                    }
                }
            }
            for (listener in listeners){
                listener.onTaskFinished(this)
            }
        }

        override fun <R> finish(cont: Continuation<R>, value: R) {
            cont.resumeWith(Result.success(value))
            for (listener in listeners){
                listener.onTaskFinished(this)
            }
        }
    }

    interface TaskStateListener {
        fun onAllTasksFinished()
        fun onTaskFinished(task: ITask<*>)
        fun onTaskStarted(task: ITask<*>)
    }

    interface ITask<T>{
        var tag: String?
        suspend fun execute(): T
        fun <R> finish(cont: Continuation<R>, value: R)
    }

    inner class TaskLinkBuilder {

        private val links = ArrayList<TaskLink>()

        fun newTaskLink(): TaskLink = TaskLink().also { links.add(it) }

        fun build(): TaskSet {
            // For example, links [A], [B, C] and [] give a parallel set holding A and a sequential
            // set taskSet_1 that runs B then C; the empty link adds nothing.
            val taskSet = TaskSet("taskSet", false)
            val list = ArrayList<ITask<*>>()
            links.forEachIndexed { i, link ->
                if (link.list.isNotEmpty()) {
                    if (link.list.size == 1) {
                        list.add(link.list[0])
                    } else {
                        // The name keeps the link's index in the builder, so skipped empty links
                        // leave gaps in the numbering.
                        val taskSet1 = TaskSet("taskSet_${i}", true)
                        taskSet1.addTasks(link.list)
                        list.add(taskSet1)
                    }
                }
            }
            taskSet.addTasks(list)
            return taskSet
        }

        inner class TaskLink {
            internal val list = ArrayList<ITask<*>>()

            /**
             * Returns the same link so calls can be chained, with each task joining the link's
             * sequence in call order.
             */
            fun addTask(task: ITask<*>): TaskLink {
                list.add(task)
                return this
            }
        }
    }
}
