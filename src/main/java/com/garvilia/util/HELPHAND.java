package com.garvilia.util;

/**
General interface for accessing help content.
*/
public interface HELPHAND {
  /**
  Is the application's own help system being used?
  @return true if the application's own help system is being used
  */
  boolean IsApplicationHelp();
  /**
  Show help using the specified locator.
  @param helpLnk topic lnk
  */
  void ShowHelp(String helpLnk);
  /**
  Show help using the specified locator, jumping to the target within the help file.
  @param helpLnk topic lnk
  @param target in help topic file
  */
  void ShowHelp(String helpLnk, String target);
}
