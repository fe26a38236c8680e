/*
 * Two-value state for a task: either still RUNNING or reached END.
 */
package com.rendara.utils;

public enum TaskState {
    RUNNING, END
}
