/*
 * Checks that CmdExecutor.runCommand returns the standard output of a command as a list of lines,
 * gives an empty list when a failing command prints nothing there, and throws DCMException when
 * the timeout is exceeded or the command can't be started.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class CmdExecutorTest {

    @Test
    public void runsACommandWithinItsTimeout() throws Exception {
        CmdExecutor executor = new CmdExecutor();
        // Each printed line becomes one list element, and the trailing newline adds no empty
        // element.
        assertEquals(Arrays.asList("hello", "grid"), executor.runCommand("printf hello\\ngrid\\n", 5000));
        // a failing command still gives its standard output, here none
        assertEquals(0, executor.runCommand("ls /no/such/folder", 5000).size());
        assertThrows(DCMException.class, () -> executor.runCommand("sleep 5", 300));
        assertThrows(DCMException.class, () -> executor.runCommand("/no/such/command", 300));
    }
}
