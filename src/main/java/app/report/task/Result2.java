/*
 * Pairs a numeric status code with a typed payload; PostEventFileTask treats code 0 as success.
 */
package app.report.task;

public class Result2<T> {
    public int code;
    public T data;

    public Result2(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
