package app.tasks.listeners;

import media.talkative.mobify.models.Task;

/**
 * Callbacks for the request that performs one task; each receives that task.
 */
public interface TaskActionListener {

    void onTaskStarted(Task task);

    void onTaskLoginRequired(String answer, Task task);

    void onTaskFinished(Task task);

    void onTaskRequestFinished(Task task);

    void onTaskError(String status, Task task);
}
