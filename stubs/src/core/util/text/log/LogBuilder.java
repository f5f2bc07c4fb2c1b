// Stand-in for the Transsion core util library (core.util.text.log.LogBuilder).
package core.util.text.log;

/** Builds a log line piece by piece. */
public class LogBuilder {
    private final StringBuilder sb = new StringBuilder();

    public static LogBuilder start(Object first) {
        return new LogBuilder().append(first);
    }

    public LogBuilder append(Object value) {
        sb.append(value);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
