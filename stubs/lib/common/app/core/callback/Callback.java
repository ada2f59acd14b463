package lib.common.app.core.callback;

/**
 * Stand-in for the maker's common app library (not served): a callback with one result.
 */
public interface Callback<T> {

    void onResult(T result);
}
