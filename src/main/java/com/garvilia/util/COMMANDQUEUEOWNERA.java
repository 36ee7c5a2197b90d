package com.garvilia.util;

/**
* A {@link COMMANDQUEUEOWNERI} that ignores timeouts: subclasses only supply ExecuteCommand.
*/
public abstract class COMMANDQUEUEOWNERA implements COMMANDQUEUEOWNERI {

   public void TimeoutExpired(int function, Object data, COMMANDQUEUE q) {
   } //TimeoutExpired

} //COMMANDQUEUEOWNERA
