// Stand-in for a font fetch's result: status 0 carries the value.
package app.license;

public final class FetchResult {
    public final Object value;
    public final int status;

    public FetchResult(Object value, int status) {
        this.value = value;
        this.status = status;
    }
}
