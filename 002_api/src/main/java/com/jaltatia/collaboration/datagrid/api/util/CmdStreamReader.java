/*
 * Reads one process stream line by line until end of stream and returns every line, in order, held
 * in memory. CmdExecutor submits one instance per stream to its thread pool and collects the list
 * through the Future.
 */
package com.jaltatia.collaboration.datagrid.api.util;

import com.jaltatia.common.logging.client.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Internal module asynchronously read process output stream
 */
public class CmdStreamReader implements Callable<List<String>>
{
  private static final Logger log = Logger.getLogger(CmdStreamReader.class);
  private final InputStream inputStream;

  protected CmdStreamReader(InputStream inputStream)
  {
    this.inputStream = inputStream;
  }


  @Override
  public List<String> call() throws IOException
  {
    List<String> messages = new ArrayList<>();

    // InputStreamReader without a charset decodes with the platform default.
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
    String line = null;
    // readLine blocks until a line or end of stream, which comes when the process closes the
    // stream or is destroyed; an empty stream yields an empty list, and an IOException reaches the
    // caller wrapped in an ExecutionException.
    while ( ( line = br.readLine()) != null)
    {
      if (log.isFinestEnabled())
      {
        log.finest("line: "+line);
      }
      messages.add(line);
    }
    return messages;
  }
}
