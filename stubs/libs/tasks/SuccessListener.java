/*
 * Stand-in for Google Play services' task success listener (used with location.FusedLocationClient).
 */
package tasks;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
