/*
 * Times four VestKey operations, each run ten times, and prints the total milliseconds for each.
 * The key is loaded from the directory given as the first argument, or from a default path. The
 * loops must run in this order. Unwrapping the envelope uses env from the first loop, and
 * decrypting uses enc from the second. A VestWebException with a known error code also prints a
 * short failure message.
 */
package test.seltavel.com;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGRandom;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;

public class VestKeyTest {

	public static void main(String[] args) {
		String keyPath = (args.length > 0) ? args[0] : "C:\\Users\\user\\git\\VestWebStandard\\WebContent\\WEB-INF\\vwcert\\";
		long secDiffTime1 = 0;
		long secDiffTime2 = 0;
		long secDiffTime3 = 0;
		long secDiffTime4 = 0;
		long beforeTime1, afterTime1;
		long beforeTime2, afterTime2;
		long beforeTime3, afterTime3;
		long beforeTime4, afterTime4;
		VestKey vestKey = null;
		VestWebLog.setForceStdout();
		
		try {
			vestKey = new VestKey(keyPath);
			// One 1024-byte random buffer is the plaintext for every encrypt call, so each run
			// does the same amount of work.
			byte[] plain = SGRandom.getRandom(1024);
			byte[] env = null;
			byte[] enc = null;
			int count = 10;
			for(int i = 0; i < count; i++) {
				beforeTime1 = System.currentTimeMillis();
				env = vestKey.envelope();
				afterTime1 = System.currentTimeMillis();
				// currentTimeMillis has millisecond resolution, so a call that takes well under 1
				// ms can add 0 to the total.
				secDiffTime1 += (afterTime1 - beforeTime1);
			}
			System.out.println("=============================");
			for(int i = 0; i < count; i++) {
				beforeTime2 = System.currentTimeMillis();
				enc = vestKey.encrypt(plain);
				afterTime2 = System.currentTimeMillis();
				secDiffTime2 += (afterTime2 - beforeTime2);
			}
			System.out.println("=============================");
			for(int i = 0; i < count; i++) {
				beforeTime3 = System.currentTimeMillis();
				// Only the envelope from the last run of the first loop is unwrapped, ten times
				// over.
				vestKey.deEnvelope(env);
				afterTime3 = System.currentTimeMillis();
				secDiffTime3 += (afterTime3 - beforeTime3);
			}
			System.out.println("=============================");
			for(int i = 0; i < count; i++) {
				beforeTime4 = System.currentTimeMillis();
				vestKey.decrypt(enc);
				afterTime4 = System.currentTimeMillis();
				secDiffTime4 += (afterTime4 - beforeTime4);
			}
			System.out.println("=============================");
			// Each printed value is the sum over count runs, so ten runs of 3 ms each print 30.
			System.out.println("env 평균수행시간 (ms) : " + secDiffTime1);
			System.out.println("enc 평균수행시간 (ms) : " + secDiffTime2);
			System.out.println("dev 평균수행시간 (ms) : " + secDiffTime3);
			System.out.println("dec 평균수행시간 (ms) : " + secDiffTime4);
		} catch (VestWebException vwe) {
			vwe.printStackTrace();
			
			int code = vwe.getErrorCode();

			// The messages mean envelope, envelope-decryption, encryption and decryption failure.
			// Any other code prints only the stack trace above.
			if(code == -1005)
				System.out.println("전자봉투 실패");
			else if(code == -1006)
				System.out.println("전자봉투 복화화 실패");
			else if(code == -1008)
				System.out.println("암호화 실패");
			else if(code == -1009)
				System.out.println("복호화 실패");
		} catch (SGException sge) {
			sge.printStackTrace();
		}
	}

}
