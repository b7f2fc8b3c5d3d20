package app.log.entry;

/**
 * A caught exception handed to ErrorReporter.
 */
public class ExceptionEntry {
    public final Throwable throwable;

    public ExceptionEntry(Throwable throwable) {
        this.throwable = throwable;
    }
}
