package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestDeduplicator {

    private static ConcurrentHashMap<String, AsyncTask> runningTasks = new ConcurrentHashMap<String, AsyncTask>();

    public static <Result, Resp, Param> KeyedTask<Result, Param> executeDeduplicated(Handler handler,
                                                                                     KeyedTask<Result, Param> task,
                                                                                     Param param) {
        String key = task.computeKey();
        // A key counts as busy only while its task is RUNNING; otherwise the new task replaces the
        // map entry.
        if (runningTasks.containsKey(key) && runningTasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
            handler.post(new RequestDeduplicator$1(task));
            // Callers receive null when their task was rejected as a duplicate.
            task = null;
        } else {
            task.setKey(key);
            runningTasks.put(key, task.execute(param));
        }
        return task;
    }

    private static final Set<Object> postedKeys = ConcurrentHashMap.newKeySet();

    /**
     * Posts the task to the handler, unless a task with the same (non-null) key is already posted
     * and not yet started. The task starts its own work, so nothing is returned to wait on.
     */
    public static <T> T executeDeduplicated(Handler handler, final Runnable task, final Object key) {
        // add returns false when the key is already posted. Null keys are never deduplicated.
        if (key != null && !postedKeys.add(key)) {
            return null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (key != null) {
                    // The key is cleared before running, so the same key can be posted again while
                    // this task executes.
                    postedKeys.remove(key);
                }
                task.run();
            }
        });
        return null;
    }

    static void removeTask(KeyedTask task) {
        runningTasks.remove(task.getKey());
    }
}
