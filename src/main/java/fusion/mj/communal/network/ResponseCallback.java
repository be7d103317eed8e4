/*
 * A two-method callback: onSuccess gets the typed result, and onError gets any failure.
 */
package fusion.mj.communal.network;

public interface ResponseCallback<T> {

    void onSuccess(T t);

    void onError(Exception e);
}
