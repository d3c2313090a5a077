package profile;

/**
 * Told when the stored profile has changed.
 */
public interface ProfileListener {

    void onProfileChanged();
}
