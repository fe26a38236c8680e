/*
 * Hands one ping result from a worker to a reader through a single-slot queue, with isRunning
 * marking that the worker is still busy. The worker stores its result with setQueue and then
 * clears the running flag. getQueue waits for the flag to clear and then takes the result.
 */
package com.rendara.data;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PingHelper {
    public String host;
    public Future<?> task;
    public LinkedBlockingQueue<String> queue;
    public boolean isHandled;

    public int lossPkgNum;
    public boolean isRunning;

    public PingHelper() {
        // Capacity 1 together with setQueue's empty check means the first result is kept and later
        // ones are dropped until it is taken.
        queue = new LinkedBlockingQueue<>(1);
    }

    public String getHost() {
        return host;
    }
    public int getLossPkgNum() {
        return lossPkgNum;
    }
    /**
     * Polls every 500 ms while running, then returns the queued string. It returns an empty string
     * if nothing was queued or after release.
     */
    public String getQueue() {
        if (queue == null) {
            return "";
        }

        String result = "";
        try {
            while (isRunning) {
                Thread.sleep(500);
            }
            if (!queue.isEmpty())
                result = queue.take();
            isHandled = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }
    public Future<?> getTask() {
        return task;
    }

    public boolean isHandled() {
        return isHandled;
    }
    public boolean isRunning() {
        return isRunning;
    }

    public void release() {
        isRunning = false;
        if (task != null)
            task.cancel(true);
        // With the queue nulled, later setQueue calls do nothing and getQueue returns an empty
        // string.
        queue = null;
    }

    public void setHost(String host) {
        this.host = host;
    }
    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }
    public void setRunning(boolean running) {
        isRunning = running;
    }
    public void setQueue(String s) {
        if (queue == null) {
            return;
        }
        try {
            if (queue.isEmpty())
                queue.put(s);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }
}
