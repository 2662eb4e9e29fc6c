package io.fotoapparat.result;

/**
 * Stand-in for Fotoapparat's pending result: the stand-in camera has its result at once, so
 * the callback runs straight away.
 */
public class PendingResult<T> {

    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    public void whenAvailable(Callback<T> callback) {
        callback.onResult(result);
    }

    public interface Callback<T> {
        void onResult(T result);
    }
}
