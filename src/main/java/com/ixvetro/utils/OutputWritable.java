package com.ixvetro.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface for all classes which can be output to an
 * <code>OutputStream</code>.
 **/
public interface OutputWritable
  {
  /**
   * Outputs the state of the value object to the given stream.
   *
   * @param   out the stream to output to
   * @exception IOException if write to out throws an IOException
   */
  void output(OutputStream out) throws IOException;

  /**
   * The number of bytes which will be output.
   *
   * @return    the number of bytes which will be output
   */
  int length();
  }
