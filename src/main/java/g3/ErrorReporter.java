package g3;

/** Where a caught error is reported. */
public interface ErrorReporter {
    /**
     * message names the place where the error was caught.
     */
    void report(Throwable e, String message);
}
