/*
 * Callbacks receiving a CMDSHELL with a command and its CMDRESULT, or status text.
 */
package com.garvilia.util;

public interface CMDSHELLLISTENERI
{
	void CommandExecuted(String command, CMDRESULT result, CMDSHELL shell);
	
	void StatusMessage(String clientInfo, CMDSHELL shell);
}
