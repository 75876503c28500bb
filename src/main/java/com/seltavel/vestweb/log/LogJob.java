/*
 * A queued log entry. When executed, it writes to VestWebAudit if logGB is LOG_GB_AUDIT and to
 * VestWebLog for any other value.
 */
package com.seltavel.vestweb.log;

import com.seltavel.vestweb.util.Job;

public class LogJob implements Job {

	public static final int LOG_GB_SERVICE = 0;
	public static final int LOG_GB_AUDIT = 1;
	
	private String logMsg = null;
	private int logGB = 0;
	private String separation = null;
	
	public LogJob(String logMsg, int logGB)
	{
		this.logMsg = logMsg;
		this.logGB = logGB;
	}
	public LogJob(String logMsg, int logGB, String separation)
	{
		this.logMsg = logMsg;
		this.logGB = logGB;
		this.separation = separation;
	}
	public void execute() 
	{
		// Locks on the LogJob class object, so the writes of these jobs never interleave.
		synchronized (getClass())
		{
			if(logGB == LogJob.LOG_GB_AUDIT)
			{
				if(separation == null)
				{
					VestWebAudit.write(this.logMsg);
				}
				else
				{
					VestWebAudit.write(this.logMsg, this.separation);
				}
			}
			else
			{
				VestWebLog.write(this.logMsg);
			}
		}
		
	}

}
