/*
 * A mutable holder that HttpConnector fills: value on a 200, error otherwise.
 */
package fusion.mj.communal.network;

class Result<T> {
    public T value;
    public Exception error;

    Result(T value) {
        this.value = value;
        this.error = null;
    }
}
