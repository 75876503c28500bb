package com.seltavel.vestweb.log;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Job;
import com.seltavel.vestweb.util.JobExecuter;
import com.seltavel.vestweb.util.LimitQueue;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 로그를 처리하는 클래스
 */
public class VestWebLog {

	/**
	 * 로그를 기록하지 않을때.
	 */
	public static final int LOG_NONE = 0;

	/**
	 * 치명적인 오류 레벨.
	 */
	public static final int LOG_FATAL = 1;

	/**
	 * 중요한 로그 레벨.
	 */
	public static final int LOG_INFO = 2;

	/**
	 * 개발 또는 디버깅용도 레벨.
	 */
	public static final int LOG_DEBUG = 3;

	private static boolean forceStdout = false;

	/**
	 * 로그 내용의 진행 색깔을 되돌린다.(CONSOLE 이 ANSI 를 지원할때) 
	 */
	public static final String ANSI_RESET = "\u001B[0m";

	/**
	 * 로그 출력 기본 포맷.
	 */
	private static final String DEFAULT_LOG_FORMAT = "[%d][%l][%i][%c] %m";

	/**
	 * 개발용 기본 포맷.
	 */
	private static final String DEVELOPE_LOG_FORMAT = "[%d][%S:%L:%M()][%l][%i][%g][%e][%u][%b][%m]";

	/**
	 * 로그 패턴.
	 */
	private static LogPattern logPattern = null;
	
	/**
	 * 로그 레벨.
	 */
	private static int logLevel = LOG_NONE;
	
	/**
	 * 생성될 로그 파일 이름.
	 */
	private static String fileName = null;
	
	/**
	 * 로그 전용 큐 객체.
	 */
	private static LimitQueue queue = new LimitQueue();
	
	/**
	 * 로그 전용 쓰레드.
	 */
	private static JobExecuter jobExecuter = null;

	private static boolean useCustomLogDir;
	
	/**
	 * 로그 설정을 읽어 들인다.
	 * 
	 * <p>
	 * 로그 레벨과 로그 파일 이름을 설정하고, 로그 디렉터리와 로그 쓰레드를 준비한다.
	 */
	private static void initLog() {

		if( forceStdout ) {
			return;
		}
		

		General aGeneralConfig = VestWebConfig.getInstance().getGeneral();

		if( logPattern == null ) {
			logPattern = new LogPattern( DEFAULT_LOG_FORMAT );
		}

		// 로그 레벨 설정
		logLevel = aGeneralConfig.getServiceLogLevel();
		useCustomLogDir = aGeneralConfig.getUseCustomLogDir();

		String logDir = aGeneralConfig.getLogDir();
		// 로그 파일 생성에 필요한 설정 로딩
		String prefix = aGeneralConfig.getServiceLogFilePrefix();

		// 커스텀 로그 디렉토리 타입 옵션에 따라 뒤에 붙여주는 디렉토리명..
		if( useCustomLogDir ) {
			logDir = logDir + System.getProperty(aGeneralConfig.getCustomLogDirOption()) + File.separator;
		}
		
		// 로그 디렉터리가 없을 땐 모든 디렉터리를 생성한다. 
		File dir = new File( logDir );
		if(dir.exists() == false){
			dir.mkdirs();
		}

		// 파일 이름 작업.
		if( !logDir.endsWith(".log") ) { // 디렉토리인 경우 파일 명을 생성
			String dateString = Util.getNowTime("yyyyMMdd");
			fileName = logDir + prefix + dateString + ".log";
		}
		
		if( queue == null ) {
			queue = new LimitQueue();
		}
		if( jobExecuter == null ) {
			jobExecuter = new JobExecuter( queue );
			jobExecuter.start();
		}
	}

	/**
	 * 쓰레드를 종료한다.
	 */
	public static void clearLog() {
		if( jobExecuter != null ) {
			jobExecuter.interrupt();
			jobExecuter = null;
		}
	}
	
	/**
	 * 디버깅용 로그를 기록한다.
	 * 
	 * <p>
	 * 로그파일에 로그를 기록한다.<br>
	 * 로그 레벨이 LOG_DEBUG 아닐때는 기록하지 않는다.
	 * @param session 세션정보
	 * @param msg 기록할 메세지
	 */
	public static void debug( VestWebSessionInfo session, String msg ) {
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}

		initLog();
		if( logLevel >= LOG_DEBUG ) {
			String outMsg = logPattern.format( new LoggingInfo(session, LOG_DEBUG, "000", msg) );
			jobExecuter.putJob( makeLogJob( outMsg ) );
		}
	}

	/**
	 * 디버깅용 로그를 기록한다.
	 * 
	 * <p><b><i>세션과 관련 없이 로그를 출력하고 싶은 경우에 사용한다.</i></b><br>
	 * 로그파일에 로그를 기록한다.
	 * 
	 * @param msg 기록할 메세지
	 */
	public static void debug( String msg ) { 
		debug( null, msg ); 
	}

	/**
	 * 디버깅용 로그를 기록시키기 위하여 현재 호출된 스택 정보를 기록한다.
	 * 이 메소드는 주요 분기 지점에 처리 구분 문자열을 추가하여 콜 스택의 깊이와
	 * 메소드의 로직 루틴을 명시하는 로그를 남기기 위한 목적으로 사용한다.
	 * 운영 로그에서는 LOG_DEBUG 레벨은 대부분 미기록으로 설정되어있으므로
	 * 평상 시에는 로그를 기록하지 않는다.
	 * 
	 * @param aMessage debug 레벨로 기록할 메세지
	 */
	public static void debugStackTrace(String aMessage){
		StringBuilder aBuilder = new StringBuilder();
		aBuilder.append("--STACK TRACE START------------------------------------------------------------------\n");
		aBuilder.append(aMessage);
		aBuilder.append('\n');
		StackTraceElement[] aStackTraceElements = Thread.currentThread().getStackTrace();
		for(int i=2;i<aStackTraceElements.length;i++){
			aBuilder.append('\t');
			aBuilder.append(aStackTraceElements[i]);
			aBuilder.append('\n');
		}
		aBuilder.append("--STACK TRACE END--------------------------------------------------------------------");
		VestWebLog.debug(aBuilder.toString());
	}

	/**
	 * 치명적인 오류 로그를 남긴다.
	 * 
	 * <pre>
	 * 로그파일에 로그를 기록한다.
	 * </pre>
	 * 
	 * @param session 세션정보
	 * @param msg 기록할 메세지
	 */
	public static void fatal( VestWebSessionInfo session, String msg ) {
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}
		initLog();
		if( logLevel >= LOG_FATAL ) {
			String outMsg = logPattern.format( new LoggingInfo(session, LOG_FATAL, "000", msg) );
			jobExecuter.putJob( makeLogJob( outMsg ) );
		}
	}

	/**
	 * Throwable exception을 로그에 기록하다.
	 * @param aSession 세션정보
	 * @param aThrowable 전달받은 Throwable
	 */
	public static void fatal(VestWebSessionInfo aSession, Throwable aThrowable){
		int aErrorCode = 0;
		if( aThrowable instanceof VestWebException ){
			aErrorCode = ((VestWebException)aThrowable).getErrorCode();
		}else{
			aErrorCode = 999;
		}
		StringWriter aStringWriter = new StringWriter();
		PrintWriter aPrintWriter = new PrintWriter(aStringWriter);
		aPrintWriter.append(Util.LINE_SEPERATOR);
		aThrowable.printStackTrace(aPrintWriter);
		VestWebLog.fatal(aSession, aStringWriter.toString(),String.valueOf(aErrorCode));
	}
	
	/**
	 * 치명적인 오류 로그를 남긴다.
	 * 
	 * <pre>
	 * 로그파일에 로그를 기록한다.
	 * </pre>
	 * 
	 * @param session 세션정보
	 * @param msg 기록할 메세지
	 * @param errorCode VestWebError에 선언된 오류코드
	 */
	public static void fatal( VestWebSessionInfo session, String msg, String errorCode ) {
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}

		initLog();
		if( logLevel >= LOG_FATAL ) {
			String outMsg = logPattern.format(new LoggingInfo(session, LOG_FATAL, errorCode, msg));
			jobExecuter.putJob(makeLogJob(outMsg));
		}
	}

	/**
	 * 치명적인 오류 로그를 남긴다.
	 * 
	 * <pre>
	 *   <i><b>세션과 관련 없이 로그를 출력하고 싶은 경우에 사용한다.</b></i>
	 *   로그파일에 로그를 기록한다.
	 * </pre>
	 * 
	 * @param msg 기록할 메세지
	 */
	public static void fatal( String msg ) { fatal( null, msg ); }

	/**
	 * 중요한 정보 로그를 남긴다.
	 * 
	 * <pre>
	 * <i><b>세션과 관련 없이 로그를 출력하고 싶은 경우에 사용한다.</b></i>
	 * 로그파일에 로그를 기록한다.
	 * </pre>
	 * 
	 * @param msg 기록할 메세지
	 */
	public static void info( String msg ) { info( null, msg ); }

	/**
	 * 중요한 정보 로그를 남긴다.
	 * 
	 * <pre>
	 *   로그파일에 로그를 기록한다.
	 * </pre>
	 * 
	 * @param session 세션정보
	 * @param msg 기록할 메세지
	 */
	public static void info( VestWebSessionInfo session, String msg ) {
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}

		initLog();
		if( logLevel >= LOG_INFO ) {
			String outMsg = logPattern.format(new LoggingInfo(session, LOG_INFO, "000", msg));
			jobExecuter.putJob(makeLogJob(outMsg));
		}
	}

	/**
	 * 데이터를 로그파일에 기록한다
	 *
	 * @param msg 로그에 기록할 내용
	 */
	public static void write( String msg ){
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}

		PrintWriter os = null;
		try {
			os = new PrintWriter(new FileOutputStream(fileName, true) );
			msg += Util.LINE_SEPERATOR;
			os.write( msg );
			os.flush();
		} catch(Exception e) {
			if(logLevel >= LOG_DEBUG) {
				e.printStackTrace();
			}else{
				System.out.println("MSG : " + msg );
			}
		} finally {
			if( os != null ) try{ os.close(); } catch(Exception ex){  }
		}
	}

	/**
	 * 스택트레이스(에러 내용)를 로그파일에 기록한다.
	 *
	 * @param aException 기록할 예외
	 */
	public static void write2( Exception aException ) {
		OutputStream aOutputStream = null;
		PrintWriter aWriter = null;
		try {
			if( forceStdout ) {
				aOutputStream = System.out;
			} else {
				initLog();
				aOutputStream = new FileOutputStream(fileName, true);
			}
			aWriter = new PrintWriter(aOutputStream);
			aException.printStackTrace(aWriter);
			aWriter.write(Util.LINE_SEPERATOR);
			aWriter.flush();
		} catch( Exception e ) {
			if( logLevel >= LOG_DEBUG ) {
				aException.printStackTrace();
				e.printStackTrace();
			}
		} finally {
			// 콘솔 출력 스트림은 닫지 않는다.
			if( aWriter != null && aOutputStream != System.out ) try{ aWriter.close(); } catch(Exception ex){  }
		}
	}

	/**
	 * 데이터를 로그파일에 기록한다
	 *
	 * @param msg 로그에 기록할 내용
	 */
	public static void write2( String msg ){
		if( forceStdout ) {
			System.out.println("MSG : " + msg );
			return;
		}

		initLog();
		
		PrintWriter os = null;
		try {
			os = new PrintWriter(new FileOutputStream(fileName, true) );
			msg += Util.LINE_SEPERATOR;
			os.write( msg );
			os.flush();
		} catch(Exception e) {
			if(logLevel >= LOG_DEBUG) {
				e.printStackTrace();
			}else{
				System.out.println("MSG : " + msg );
			}
		} finally {
			if( os != null ) try{ os.close(); } catch(Exception ex){  }
		}
	}

	/**
	 * 로그 정보를 저장시키는 오브젝트를 생성한다.
	 * @param msg String 객체
	 * @return Job 객체
	 */
	private static Job makeLogJob( String msg ) {
		return new LogJob( msg, LogJob.LOG_GB_SERVICE );
	}

	/**
	 * 강제로 콘솔에 출력하도록 flag 를 설정한다. 설정이 되면 프로그래밍 로그를 설정한 부분은 콘솔로 대체되어 출력된다.<p>
	 * 단, 전체 프로세스에 영향을 끼치게 됨으로 주의한다.
	 */
	public static void setForceStdout(){
		forceStdout = true;
	}
}
