package com.jaltatia.collaboration.datagrid.api.util;

import java.util.concurrent.Callable;

/**
 * Internal module waiting for a process to end
 */
public class ProcWatcher implements Callable<Integer>
{
  private final Process process;

  protected ProcWatcher(Process process)
  {
    this.process = process;
  }

  /**
   * @return the exit value of the process
   */
  @Override
  public Integer call() throws InterruptedException
  {
    return process.waitFor();
  }
}
