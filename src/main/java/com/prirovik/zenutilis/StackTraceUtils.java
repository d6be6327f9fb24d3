package com.prirovik.zenutilis;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StackTraceUtils {
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Returns the stack trace of the throwable and its causes, deepest cause first,
     * with frames shared with the wrapping exception removed.
     */
    public static String getFullStackTrace(Throwable throwable) {
        // contains compares by identity because Throwable does not override equals, so a cause
        // that reappears ends the walk.
        List<Throwable> deeperThrowables = new ArrayList<>(); // Caused by: throwable
        // stop on cyclic cause chains
        while (throwable != null) {
            if (deeperThrowables.contains(throwable)) {
                break;
            } else {
                deeperThrowables.add(throwable);
            }
            throwable = throwable.getCause();
        }

        // A null throwable leaves the list empty, and the get below throws
        // IndexOutOfBoundsException.
        int causeLevel = deeperThrowables.size();
        List<String> reversedLines = new ArrayList<>(); // each causeLevel of stacktraces from deep to shallow (reversed causeLevel order)
        List<String> currentLines = getStackTraceLines(deeperThrowables.get(causeLevel - 1));
        // Walks from the deepest cause outward. Each level's frames are trimmed against the next
        // shallower wrapper before being emitted. With wrapper W and cause C, C is printed first,
        // then " Caused by: " and W.
        while (causeLevel-- > 0) {
            List<String> nextLines;
            if (causeLevel == 0) {
                nextLines = currentLines;
            } else {
                nextLines = getStackTraceLines(deeperThrowables.get(causeLevel - 1));
                removeCommonFrames(currentLines, nextLines);
            }

            // exception description
            String asString;
            // Only the deepest throwable is printed without the " Caused by: " prefix.
            if (causeLevel == deeperThrowables.size() - 1) { // deepest
                asString = deeperThrowables.get(causeLevel).toString();
            } else {
                asString = " Caused by: " + deeperThrowables.get(causeLevel).toString();
            }
            reversedLines.add(asString);
            // inner stacktrace
            for (String line : currentLines) {
                reversedLines.add(line);
            }
            currentLines = nextLines;
        }

        // format reversed lines
        StringBuilder result = new StringBuilder();
        for (String line : reversedLines) {
            result.append(line);
            result.append(lineSeparator);
        }

        return result.toString();
    }

    /**
     * Extracts the frame lines of the throwable's own stack trace, stopping before its first cause.
     *
     * @param throwable in single execution context
     *
     * @return lines of stack trace
     */
    private static List<String> getStackTraceLines(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        throwable.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();

        // StringTokenizer treats each separator character as a delimiter, so a "\r\n" pair splits
        // cleanly and empty lines are skipped.
        StringTokenizer st = new StringTokenizer(stackTrace, lineSeparator);
        List<String> lines = new ArrayList<>();
        boolean fromStackLine = false;
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            int atIndex = nextToken.indexOf("at");
            // A frame line has only whitespace before "at". Frames have not started on the
            // exception's own description line, so that line is skipped.
            if (atIndex != -1 && nextToken.substring(0, atIndex).trim().isEmpty()) {
                lines.add(nextToken);
                fromStackLine = true;
            } else if (fromStackLine) {
                break; // reach 1st level cause
            }
        }
        return lines;
    }

    /**
     * Remove common frames from the cause trace which are also in the wrapper exception.
     *
     * @param causeFrames   stack trace of a {@link Throwable} cause.
     * @param wrapperFrames stack trace of a {@link Throwable} that includes the cause stack trace.
     */
    private static void removeCommonFrames(List<String> causeFrames, List<String> wrapperFrames) {
        // Both lists are compared bottom-up, pairing frames at equal distance from the end.
        // Removing at the current index leaves lower, still unvisited indices in place.
        int causeFrameIndex = causeFrames.size() - 1;
        int wrapperFrameIndex = wrapperFrames.size() - 1;
        while (causeFrameIndex >= 0 && wrapperFrameIndex >= 0) {
            // Walk both lists from the bottom, removing cause frames equal to the wrapper's.
            String causeFrame = causeFrames.get(causeFrameIndex);
            String wrapperFrame = wrapperFrames.get(wrapperFrameIndex);
            // Pairs that differ are kept, and comparison continues above them rather than
            // stopping.
            if (causeFrame.equals(wrapperFrame)) {
                causeFrames.remove(causeFrameIndex);
            }

            causeFrameIndex--;
            wrapperFrameIndex--;
        }
    }
}
