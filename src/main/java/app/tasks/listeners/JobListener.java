package app.tasks.listeners;

import media.talkative.mobify.models.Task;

/**
 * Thunderclap join or leave events (TaskRepository): cleared first, then status changed or updated
 * (the failure), and cleaned last.
 */
public interface JobListener {

    void onJobsCleared();

    void onJobStatusChanged(Task task, boolean participating);

    void onJobUpdated(Task task, boolean participating);

    void onJobCleaned();
}
