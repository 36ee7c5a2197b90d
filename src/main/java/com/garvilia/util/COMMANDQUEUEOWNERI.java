package com.garvilia.util;

/**
* The owner of a {@link COMMANDQUEUE}: the queue hands it each item it processes.
*/
public interface COMMANDQUEUEOWNERI {

   /**
   * Processes one queued item.
   *
   * @return the result handed back to a synchronous caller.
   */
   public Object ExecuteCommand(int function, Object data, COMMANDQUEUE q);

   /**
   * Called when an item was not processed within the queue's timeout.
   */
   public void TimeoutExpired(int function, Object data, COMMANDQUEUE q);

} //COMMANDQUEUEOWNERI
