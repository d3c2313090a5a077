package callback;

public interface Lifecycle {
    void onStart();
    void onStop2();
    void onPause();
    void onDestroy2();
}
