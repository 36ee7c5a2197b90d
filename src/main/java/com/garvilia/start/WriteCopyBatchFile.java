package com.garvilia.start;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WriteCopyBatchFile
{
	private String						copyCommand	= "copy";
	private String						copyArgs	= "/V /Y";
	private String						shellName	= "cmd.exe";
	private String						shellArgs	= "/C";
	private String						batchFileName	= "CopyBatch.cmd";
	private String						CRLF			= "\r\n";
	private String						QUOTE			= "\"";
	private String						delaySeconds	= "12";
	
	private Map<String, String>			filePair	= new HashMap<String, String>();
	
	
	public void WriteBatchFile()
	{
	}
	
	
	public void buildAndRun(Map<String, String> files, String progName) throws FileNotFoundException, IOException
	{
		executeBatch(writeBatchFile(files, progName));
	}
	
	
	public String writeBatchFile(Map<String, String> files, String progName) throws FileNotFoundException, IOException
	{
		File batch = new File(batchFileName);
		
		batch.delete();
		
		FileOutputStream batchFile = null;
		
		try
		{
			batchFile = new FileOutputStream(batch);
			
			String content = generateBatch(files, progName);
			
			batchFile.write(content.getBytes());
		}
		finally
		{
			try
			{
				batchFile.close();
			}
			catch (Exception e)
			{
			}
		}
		
		return batchFileName;
	}
	
	
	public void executeBatch(String batchFile) throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(shellName, shellArgs, batchFile);
		
		pb.start();
	}
	
	
	private String generateBatch(Map<String, String> files, String progName)
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("@ECHO OFF");
		buf.append(CRLF);
		buf.append("rem DO NOT EDIT.  This file is overwritten by ctcstart" + CRLF);
		
		buf.append("ping localhost -n " + delaySeconds + " > nul" + CRLF);
		
		for (String src : files.keySet())
		{
			buf.append(copyCommand + " ");
			buf.append(copyArgs + " ");
			buf.append("\"" + src + "\"");
			buf.append(" ");
			
			buf.append(QUOTE + files.get(src) + QUOTE);
			
			buf.append(CRLF);
			
			buf.append("if not errorlevel 1 del /Q " + QUOTE + src + QUOTE + CRLF);
		}
		
		if (progName != null)
			buf.append(progName + CRLF);
		
		return buf.toString();
	}
	
	
	private String xxgenerateBatch(Map<String, String> files, String progName)
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("@ECHO OFF");
		buf.append(CRLF);
		buf.append("rem DO NOT EDIT.  This file is overwritten by ctcstart" + CRLF);
		
		buf.append("ping localhost -n " + delaySeconds + " > nul" + CRLF);
		
		buf.append(shellName + " ");
		buf.append(shellArgs + " ");
		
		for (String src : files.keySet())
		{
			buf.append(copyCommand + " ");
			buf.append(copyArgs + " ");
			buf.append("\"" + src + "\"");
			buf.append(" ");
			
			buf.append("\"" + files.get(src) + "\"");
			buf.append(CRLF);
			
			buf.append("del /Q " + src + CRLF);
		}
		
		if (progName != null)
			buf.append(progName + CRLF);
		
		return buf.toString();
	}
	
	
	private String yygenerateBatch(Map<String, String> files, String progName)
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("@ECHO OFF");
		buf.append(CRLF);
		buf.append("rem DO NOT EDIT.  This file is overwritten by ctcstart" + CRLF);
		buf.append("ping localhost -n " + delaySeconds + " > nul" + CRLF);
		
		for (String src : files.keySet())
		{
			String dest = files.get(src);
			
			buf.append("DEL /Q \"" + dest + "\"" + CRLF);
			buf.append("REN \"" + src + "\"" + " " + "\"" + dest + "\"");
			buf.append(CRLF);
		}
		
		if (progName != null)
			buf.append(progName + CRLF);
		
		return buf.toString();
	}
	
	
	public void setExecutionDelay(String seconds)
	{
		delaySeconds = seconds;
	}
	
	
	public void setCopyCommand(String cmdName)
	{
		copyCommand = cmdName;
	}
	
	
	public void setCopyCommandArgs(String args)
	{
		copyArgs = args;
	}
	
	
	public void setShellName(String shellName)
	{
		this.shellName = shellName;
	}
	
	
	public void setShellArgs(String shellArgs)
	{
		this.shellArgs = shellArgs;
	}
	
	
}
