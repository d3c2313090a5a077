/*
 * Starts an AccountSyncTask for a given task string, through a shared singleton.
 */
package app.account;

public class TaskRunner {

    private static TaskRunner mInstance;

    private TaskRunner() {
    }

    public static synchronized TaskRunner getInstance() {
        if (mInstance == null) {
            mInstance = new TaskRunner();
        }
        return mInstance;
    }

    public void runTask(String task) {
        // A new AccountSyncTask is made on every call and started at once.
        AccountSyncTask executor = new AccountSyncTask(task);
        executor.execute();
    }

}
