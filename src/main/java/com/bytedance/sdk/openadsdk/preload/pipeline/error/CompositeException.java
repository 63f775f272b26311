/*
 * Combines several throwables into one exception whose stack trace is the concatenation of every
 * cause's frames, following each cause chain. The list is kept as given. A null or empty list
 * leaves the default stack trace untouched.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.error;

import java.util.ArrayList;
import java.util.List;

public class CompositeException extends Exception {

    // Strings are stored XOR-encoded and decoded on use.
    private static short[] encodedStrings = {2970, 2970, 2970, 2968, 3025, 3059, 3047, 3041, 3063, 3062, 2994, 3056,
            3051, 2984, 5258, 5257};

    private List<Throwable> causes;

    public CompositeException(List<Throwable> causes) {
        this.causes = causes;
        if (causes == null || causes.isEmpty()) {
            return;
        }
        List<StackTraceElement> traces = new ArrayList<>();
        for (Throwable cause : causes) {
            collectTrace(cause, traces);
        }
        setStackTrace(traces.toArray(new StackTraceElement[traces.size()]));
    }

    /**
     * Walks the throwable, then each getCause in turn. For a cause A with three frames whose own
     * cause B has two, five elements are added, and the first frame of A and of B each carries its
     * message. A throwable with no frames contributes nothing, not even its message.
     */
    private void collectTrace(Throwable throwable, List<StackTraceElement> traces) {
        Throwable it = throwable;
        while (it != null) {
            final StackTraceElement[] elements = it.getStackTrace();
            final int length = elements.length;
            for (int i = 0; i < length; i++) {
                final StackTraceElement element = elements[i];
                if (i == 0) {
                    String message = it.getMessage();
                    if (message == null) {
                        // A missing message becomes empty, so the concatenation never inserts the
                        // text "null".
                        message = "";
                    }
                    // The top frame of each cause carries its message in the class name.
                    traces.add(new StackTraceElement(
                            decodeString(0, 14, 2962) + message + decodeString(14, 16, 5248) + element.getClassName(),
                            element.getMethodName(),
                            element.getFileName(),
                            element.getLineNumber()));
                } else {
                    traces.add(element);
                }
            }
            it = it.getCause();
        }
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
