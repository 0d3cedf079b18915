// Stand-in for outside code that no registry serves: an uncaught-exception handler that writes the
// stack trace to a file in the given folder, then hands on to the handler that was set before it.
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String folder;
    private final Thread.UncaughtExceptionHandler previous;

    public CustomizedExceptionHandler(String folder) {
        this.folder = folder;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File file = new File(folder, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            throwable.printStackTrace(writer);
        } catch (Exception ignored) {
            // the folder may not be writable; the previous handler still gets the exception
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
