package com.eltelix.edu.teacher.im.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: a pool for independent tasks and a single thread for tasks that must run
 * one after another in the order queued.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;
    private final ExecutorService mAsyncPool = Executors.newFixedThreadPool(5);
    private final ExecutorService mSinglePool = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addAsyncTask(Runnable task) {
        mAsyncPool.execute(task);
    }

    public void addSingleAsyncTask(Runnable task) {
        mSinglePool.execute(task);
    }
}
