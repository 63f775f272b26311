/*
 * Runs `seq 1 30000` through CommandExecutor and checks the exit code and that the output is
 * complete. Lines come back joined with no separator, so the output starts with "123" and ends
 * with "2999930000". The timeout turns a stall into a failure.
 */
package com.heytap.nearx.http.detector.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandExecutorTest {
    @Test(timeout = 10000)
    public void outputLargerThanThePipeIsReadWhole() {
        CommandResult result = CommandExecutor.execute("seq 1 30000");
        assertEquals(0, result.getExitCode());
        assertTrue(result.getOutput().startsWith("123"));
        assertTrue(result.getOutput().endsWith("2999930000"));
    }
}
