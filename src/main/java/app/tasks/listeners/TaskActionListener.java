package app.tasks.listeners;

import media.talkative.mobify.models.Task;

/**
 * Callbacks for user actions on one task; each receives that task.
 */
public interface TaskActionListener {

    void onTaskOpened(Task task);

    void onTaskAnswered(String answer, Task task);

    void onTaskDeleted(Task task);

    void onTaskShared(Task task);

    void onTaskStatusChanged(String status, Task task);
}
