package tasks;

import java.util.Map;

import app.util.SocialLogin;
import callbacks.ImageCallback;
import media.talkative.mobify.models.Task;

/**
 * What the task cards (app.cards.social) ask of the screen that lists them: TimelineFragment.
 */
public interface TaskData {

    void showError(String message);

    /** Signs in to the task's network; the callback hears how it went. */
    void connectSocialNetwork(Task task, SocialLogin.LoginCallback callback);

    /** Performs the task with the card's answer (poll option, message, photo, profile fields...). */
    void performTask(Task task, Map<String, String> params);

    /** Joins (true) or leaves (false) the task's thunderclap. */
    void setThunderclapEnabled(Task task, boolean enabled);

    void showThunderclapTutorial(Task task);

    /** Opens the task's comments, ready to write one. */
    void onCommentClick(Task task);

    /** Opens the task's comments to read them. */
    void onCommentsCountClick(Task task);

    /** A card filled the list: the list stops refreshing until it collapses. */
    void onCardExpanded();

    void onCardCollapsed();

    /** Opens the task's detail. */
    void onPreviewClick(Task task);

    /** Picks a photo for the card (asks for the permissions first). */
    void pickImage(ImageCallback callback);

    /** Opens the app's page in the store, to review it. */
    void openReview();

    /**
     * A card of a task this version can't show asks for the app's update: the same store page.
     */
    default void onUpdateClick() {
        openReview();
    }

    /** Sends what the user disliked (a review card's answer). */
    void sendReview(String review);

    /** The review card is done: the timeline drops it. */
    void close();
}
