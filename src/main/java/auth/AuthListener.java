package auth;

/**
 * Told when the server refuses the session's token.
 */
public interface AuthListener {

    void onAuthenticationFailed();
}
