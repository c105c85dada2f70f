package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public final class RequestDeduplicator {

    private static ConcurrentHashMap<String, AsyncTask> runningTasks = new ConcurrentHashMap<String, AsyncTask>();

    public static <Result, Resp, Param> KeyedTask<Result, Param> executeDeduplicated(Handler handler,
                                                                                     KeyedTask<Result, Param> task,
                                                                                     Param param) {
        String key = task.computeKey();
        if (runningTasks.containsKey(key) && runningTasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
            handler.post(new RequestDeduplicator$1(task));
            task = null;
        } else {
            task.setKey(key);
            runningTasks.put(key, task.execute(param));
        }
        return task;
    }

    static void removeTask(KeyedTask task) {
        runningTasks.remove(task.getKey());
    }
}
