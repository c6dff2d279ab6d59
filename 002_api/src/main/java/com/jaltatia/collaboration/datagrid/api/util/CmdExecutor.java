/*
 * Runs a local command in a new process and returns its standard output as a list of lines.
 * runCommand starts the process, then hands its stdout, its stderr and a watcher task for the
 * process to a shared thread pool, so both streams are drained while the process runs. It then
 * waits on the watcher, then stdout, then stderr, each with the same timeout. Stderr lines and the
 * exit value are only logged. Any failure cancels all three tasks and is rethrown as a
 * DCMException, and the process is destroyed on every path.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.collaboration.datagrid.api.exception.DCMException;
import com.jaltatia.common.logging.client.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Internal resource for executing local commands
 *
 */
public class CmdExecutor
{
  private static final Logger LOG = Logger.getLogger(CmdExecutor.class);
  private Runtime runtime = Runtime.getRuntime();
  /**
   * Cached pool shared by all calls on this instance; it creates a new thread whenever no idle one
   * is free, so each concurrent call can hold three threads.
   */
  private ExecutorService executor = Executors.newCachedThreadPool();

  /**
   * Run the passed in command on this node with the given timeout
   * @param command Command to run
   * @param timeout timeout in millisecond.
   * @return stdout resulting from running the command
   * @throws DCMException if the command cannot be started or fails to complete in time
   */
  public List<String> runCommand(final String command, final int timeout) throws DCMException
  {
    if (LOG.isFineEnabled())
    {
      LOG.fine("runCommand: timeout=" + timeout+"ms, command="+command);
    }

    int exitVal = 0;
    Process proc = getProcess(command);
    List<String> result = null;

    // Both streams are read on their own threads so that a command writing a lot of output cannot
    // block on a full pipe before the watcher sees it finish.
    Future<List<String>> stdoutFuture = getStdoutFuture(proc, command);
    Future<List<String>> stderrFuture = getStderrFuture(proc, command);
    Future<Integer> processWatcherFuture = getProcessWatcherFuture(proc, command);

    result = new ArrayList<>();
    try
    {
      // The watcher's Integer result becomes exitVal. Each of the three gets waits up to the full
      // timeout, so a 5000 ms timeout can block this call for up to 15000 ms in all.
      exitVal = processWatcherFuture.get(timeout, TimeUnit.MILLISECONDS);

      result.addAll(stdoutFuture.get(timeout, TimeUnit.MILLISECONDS));

      List<String> stdErrResult = stderrFuture.get(timeout, TimeUnit.MILLISECONDS);
      if (stdErrResult.size() > 0)
      {
        LOG.warn("Standard Error when running the command, "+ command +
                 ", was not empty. Set logging to finest to see the output");
      }

      if (LOG.isFinestEnabled())
      {
        StringBuilder sb = new StringBuilder();
        for (String line : stdErrResult)
        {
          sb.append(line).append("\n");
        }
        LOG.finest("Command(" +command  + ") standard error:\n" + sb.toString());
      }

      // A non-zero exit value is only logged here, so callers get stdout back even when the
      // command failed.
      LOG.fine("command (" + command + ") finished, exitVal=" + exitVal);
    }
    catch (Exception e)
    {
      //on any failure, just clean up and bail
      processWatcherFuture.cancel(true);
      // Cancelling with interruption stops the reader tasks from waiting on streams; together with
      // destroy below, this frees the pool threads.
      stdoutFuture.cancel(true);
      stderrFuture.cancel(true);

      String msg = "Failed to run command (" + command + "): " + e;
      if (LOG.isFinestEnabled())
      {
        LOG.warn(msg, e);
      }
      else
      {
        LOG.warn(msg);
      }
      // TimeoutException, ExecutionException from a reader or the watcher, and
      // InterruptedException all end up wrapped here.
      throw new DCMException("Running command failed (" + command + "): " + e, e);
    }

    finally
    {
      //ensure that the proc is destroyed on any error path
      LOG.finest("runCommand: invoke destroy() for " + command);
      // Runs on success too, after the output has been collected.
      proc.destroy();
    }
    return result;
  }


  private Process getProcess(final String command) throws DCMException
  {
    Process proc = null;
    try  //exec the command.
    {
      proc = runtime.exec(command);
    }
    catch(Exception e)
    {
      String msg = "Failed to exec the command (" + command + "): "+e;
      if (LOG.isFinestEnabled())
      {
        LOG.error(msg, e);
      }
      else
      {
        LOG.error(msg);
      }
      throw new DCMException(msg, e);
    }
    return proc;
  }


  private Future<List<String>> getStdoutFuture(final Process proc, final String command) throws DCMException
  {
    Future<List<String>> stdoutFuture;
    try
    {
      // Process.getInputStream is the command's standard output.
      stdoutFuture = executor.submit(new CmdStreamReader(proc.getInputStream()));
    }
    catch (RejectedExecutionException e)
    {
      String msg = "Failure starting StdOut or StdErr reader threads for (" + command + ")" + e;
      LOG.warn(msg, e);
      throw new DCMException(msg, e);
    }

    return stdoutFuture;
  }

  private Future<List<String>> getStderrFuture(final Process proc, final String command) throws DCMException
  {
    Future<List<String>> stderrFuture;
    try
    {
      stderrFuture = executor.submit(new CmdStreamReader(proc.getErrorStream()));
    }
    catch (RejectedExecutionException e)
    {
      String msg = "Failure starting StdOut or StdErr reader threads for (" + command + ")" + e;
      LOG.warn(msg, e);
      throw new DCMException(msg, e);
    }
    return stderrFuture;
  }

  private Future<Integer> getProcessWatcherFuture(final Process proc, final String command) throws DCMException
  {
    Future<Integer> processWatcherFuture ;

    try
    {
      processWatcherFuture = executor.submit(new ProcWatcher(proc));
    }
    catch (RejectedExecutionException e)
    {
      String msg = "Failure starting process wait thread for (" + command + ")" + e;
      LOG.warn(msg, e);
      throw new DCMException(msg, e);
    }

    return processWatcherFuture;
  }

}
