/*
 * The view contract for a task list: loading and refresh indicators, a task list or a single task,
 * a refresh request, and an empty state.
 */
package app.tasks.listeners;

import java.util.List;

import media.talkative.mobify.models.Task;

public interface TaskListView {

    void showLoading2();

    void setRefreshing2(boolean setting);

    void showTasks(List<Task> tasks);

    void showTask(Task task);

    void refresh();

    void showEmpty();
}
