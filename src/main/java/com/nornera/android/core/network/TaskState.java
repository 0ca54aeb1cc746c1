package com.nornera.android.core.network;

/**
 * Lists the possible states of a task.
 */
public enum TaskState
{
    /** The task is not active. */
    INACTIVE,
    /** The task is being executed. */
    RUNNING,
    /** The task has finished execution. */
    FINISHED,
    /** The task has been canceled. */
    CANCELED,
}
