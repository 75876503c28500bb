/*
 * Writes audit log lines for requests. Each request-based write first refreshes settings through
 * initLog, then drops the entry if the configured level filters it out. Otherwise it formats an
 * AuditLogInfo with a fixed pattern and queues a LogJob on a shared executor, optionally naming a
 * sub-directory chosen from the client OS or the server host name. write(String) sends a line to a
 * log server or appends it to the dated audit file, and write(String, String) appends it to a file
 * under a sub-directory. The queue and executor are created once and shared by all calls.
 */
package com.seltavel.vestweb.log;

import eu.bitwalker.useragentutils.UserAgent;
import com.seltavel.logcollector.exception.VSException;
import com.seltavel.logcollector.external.TransferLog;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.config.element.SeparationPattern;
import com.seltavel.vestweb.util.Job;
import com.seltavel.vestweb.util.JobExecuter;
import com.seltavel.vestweb.util.LimitQueue;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Audit 로그 기능을 구현한 클래스입니다.<br>
 * <br>
 * 로그 레벨은 1, 2로 구분되어 있습니다. (LOG_FAIL, LOG_ALL)<br>
 * LOG_ALL(2)의 경우 모든 로그가 다 출력되며, LOG_FAIL의 경우 정상(000)이 아닌 로그만 출력됩니다.<br>
 */
public class VestWebAudit {
	public static final int LOG_NONE = 0;
	public static final int LOG_FAIL = 1;
	public static final int LOG_ALL = 2;
	public static final String GV_G = "G";
	public static final String GV_V = "V";
	
	/**
	 * The audit pattern is fixed in code rather than read from configuration.
	 */
	private static final String DEFAULT_LOG_FORMAT = "%d|%c|%t|%i|%o|%B|%v|%O|%e|%E|%f" ;
	private static LogPattern logPattern = null;
	private static int logLevel = LOG_NONE;
	private static String fileName = null;
	/**
	 * Handed to the JobExecuter started in initLog; request-based writes only put jobs on it.
	 */
	private static LimitQueue queue = new LimitQueue();
	private static JobExecuter jobExecuter = null;
	private static boolean useLogServer; // 로그서버를 사용하는지 여부
	private static boolean useCustomLogDir; // 사용자 지정 로그 디렉토리 사용 여부   
	
	/**
	 * Audit 로그 기능 초기화
	 */
	private static synchronized void initLog() {
		General aGeneralConfig = VestWebConfig.getInstance().getGeneral();
		
		logPattern = new LogPattern(DEFAULT_LOG_FORMAT);
		logLevel = aGeneralConfig.getAuditLogLevel();
		useLogServer = aGeneralConfig.getUseLogServer();
		useCustomLogDir = aGeneralConfig.getUseCustomLogDir();

		String logDir = aGeneralConfig.getAuditLogDir();
		String prefix = aGeneralConfig.getAuditLogFilePrefix();
		
		if(useCustomLogDir) {
			// 사용자정의 로그디렉토리 경로 세팅
			logDir += System.getProperty(aGeneralConfig.getCustomLogDirOption()) + File.separator;
			
			File dir = new File(logDir);
			if ( !dir.exists() ) {
				dir.mkdirs();
			}
		}
		
		// A directory setting that ends in .log is used as the full file path with no prefix or
		// date. Otherwise the prefix, the yyyyMMdd date and .log are appended.
		if(!logDir.endsWith(".log")) {
			String dateString = Util.getNowTime("yyyyMMdd");
			fileName = logDir + prefix + dateString + ".log";
		} else {
			fileName = logDir;
		}
		
		if (queue == null) {
			queue = new LimitQueue();
		}
		// The executor is created and started only once; later calls reuse it.
		if (jobExecuter == null) {
			jobExecuter = new JobExecuter(queue);
			jobExecuter.start();
		}
	}
	
	/**
	 * Audit 로그 기록
	 * @param request
	 * @param errorCode
	 */
	public static void write(HttpServletRequest request, int errorCode) {
		write(request, errorCode, "");
	}
	
	/**
	 * Audit 로그 기록
	 * @param request
	 * @param errorCode
	 * @param errorMessage
	 */
	public static void write(HttpServletRequest request, int errorCode, String errorMessage) {
		write(request, String.valueOf(errorCode), errorMessage);
	}
	
	/**
	 * Audit 로그 기록
	 * @param request
	 * @param errorCode
	 */
	public static void write(HttpServletRequest request, String errorCode) {
		write(request, errorCode, "");
	}
	
	/**
	 * Audit 로그 기록
	 * @param request
	 * @param errorCode
	 * @param errorMessage
	 */
	public static void write(HttpServletRequest request, String errorCode, String errorMessage) {
		initLog();
		
		// Level NONE drops every entry; FAIL drops only the exact string 000, so a code written as
		// int 0 (text "0") is still logged.
		if (logLevel == LOG_NONE) {
			return;
		} else if(logLevel == LOG_FAIL && "000".equals(errorCode)) {
			return;
		}
		// The record is built at level LOG_ALL whatever the configured level is.
		String outMsg = logPattern.auditFormat(new AuditLogInfo(request, LOG_ALL, "", errorCode, errorMessage));

		// Mode 0 writes to the default file, 1 picks a sub-directory by client OS and 2 by server
		// host name; any other mode queues nothing.
		int mode = VestWebConfig.getInstance().getSeparationPattern().getMode();
		if(mode ==0)
		{
			jobExecuter.putJob(makeLogJob(outMsg));
		}
		else if(mode ==1)
		{
			// type이 OS 일때 OS 비교해 매칭되는 값이 없다면 기본 로그로 출력
			String matchedName = null;
			String sAgent = request.getHeader("user-agent");  

			UserAgent agent = new UserAgent(sAgent);
			sAgent =agent.getOperatingSystem().toString();

			ArrayList<SeparationPattern.os> arros= VestWebConfig.getInstance().getSeparationPattern().getOs();
			for (SeparationPattern.os os1 : arros) {
				// Each OS entry holds colon-separated keywords. The first entry with a keyword
				// found case-insensitively in the parsed OS name wins, e.g. value windows:win
				// matches an OS name containing WIN.
				String[] aos = os1.getValue().split(":"); 
				for (String o : aos) {
					if (sAgent.toLowerCase().contains(o.toLowerCase())) // 같은 검색조건이라도 대소문자를 구분하지 않고 
					{ 
						matchedName = os1.getName();
						break; 
					} 

				} 
				if(matchedName != null) break;
			}
			if(matchedName == null)
			{
				jobExecuter.putJob(makeLogJob(outMsg));
			} else{
				jobExecuter.putJob(makeLogJob(outMsg, matchedName));

			}
		}
		else if(mode ==2)
		{
			// type 이 domain 일 때 domain 비교해서 매칭되는 값이 없다면 기본 로그로 출력
			String matchedName = null;
			String sDomain = request.getServerName(); 

			ArrayList<SeparationPattern.domain> arrDomain=  VestWebConfig.getInstance().getSeparationPattern().getDomain();
			for (SeparationPattern.domain domain1 : arrDomain) {
				// Host names must equal the configured value, ignoring case; substrings do not
				// match.
				if (domain1.getValue().toLowerCase().equals(sDomain.toLowerCase())) // 같은 검색조건이라도 대소문자를 구분하지 않고 
				{ 
					matchedName= domain1.getName(); 
					break; 
				} 
			}
			if(matchedName == null)
			{
				jobExecuter.putJob(makeLogJob(outMsg));
			} else{
				// 지정한 디렉토리에 로그 남기기 
				jobExecuter.putJob(makeLogJob(outMsg, matchedName));

			}
		}

	}

	/**
	 * Log File 생성
	 * @param msg
	 */
	public static void write(String msg) {
		// When the configured server address contains a colon, sendLog gets true, otherwise false.
		// On VSException the line falls back to the local file, while an IOException is only
		// reported.
		if( useLogServer ) { // 로그 서버 사용 설정 시 로그 서버로 전송함
			TransferLog tf = new TransferLog();
			try {
				if(VestWebConfig.getInstance().getGeneral().getLogServerIp().split(":").length>1)
				{
					tf.sendLog(msg, true );
				}
				else
					tf.sendLog(msg, false );
			} catch (IOException e) {
				VestWebLog.fatal(null, e);
				e.printStackTrace();
			} catch (VSException e) {
				VestWebLog.fatal(null, e);
				e.printStackTrace();
				
				PrintWriter os = null;
				try {
					os = new PrintWriter(new FileOutputStream(fileName, true));
					msg = msg + "\r\n";
					os.write(msg);
					os.flush();
				} catch (Exception e1) {
					VestWebLog.fatal(null, e1);
					e1.printStackTrace();
				} finally {
					try { os.close(); } catch (Exception e2) {}
				}
			}
		} else { // 그렇지 않은 경우 로컬 서버 로그만 생성
			PrintWriter os = null;
			try {
				os = new PrintWriter(new FileOutputStream(fileName, true));
				msg = msg + "\r\n";
				os.write(msg);
				os.flush();
			} catch (Exception e) {
				// If the file write fails, the error is reported through VestWebLog only at level
				// 3 or above; otherwise the line is printed to standard output.
				if (logLevel >= 3) {
					VestWebLog.fatal(null, e);
					e.printStackTrace();
				} else {
					System.out.println("MSG : " + msg);
				}
			} finally {
				try { os.close(); } catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Places the file in subDir inside the audit directory, named with the prefix and the current
	 * date. If the directory setting ends in .log, the shared fileName is used and subDir is
	 * ignored. This method always writes locally, never to the log server.
	 */
	public static void write(String msg, String subDir) {
		PrintWriter os = null;
		try {
			General aGeneralConfig = VestWebConfig.getInstance().getGeneral();

			String logDir = aGeneralConfig.getAuditLogDir();
			String prefix = aGeneralConfig.getAuditLogFilePrefix();
			// 기본 로그 파일명(fileName)은 바꾸지 않는다.
			String aFileName = fileName;

			if(!logDir.endsWith(".log")) {
				String dateString = Util.getNowTime("yyyyMMdd");
				aFileName = logDir + subDir + File.separator + prefix + dateString + ".log";
			}

			os = new PrintWriter(new FileOutputStream(aFileName, true));
			msg = msg + "\r\n";
			os.write(msg);
			os.flush();


		} catch (Exception e) {
			if (logLevel >= 3) {
				VestWebLog.fatal(null, e);
				e.printStackTrace();
			} else {
				System.out.println("MSG : " + msg);
			}
		} finally {
			try { os.close(); } catch (Exception e) {}
		}

	}

	private static Job makeLogJob(String msg) {
		return new LogJob(msg, LogJob.LOG_GB_AUDIT);
	}
	
	private static Job makeLogJob(String msg,String str) {
		return new LogJob(msg, LogJob.LOG_GB_AUDIT,str);
	}
}
