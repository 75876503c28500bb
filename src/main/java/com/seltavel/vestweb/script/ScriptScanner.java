package com.seltavel.vestweb.script;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 페이지의 &lt;script&gt; 태그를 찾아 ScriptScannerDelegate 에 알린다.
 * src 가 있으면 linkFound, 인라인이면 inlineFound 를 호출하고,
 * 인라인 스크립트 본문 끝에는 보호 코드(getProtectionCode)를 붙인다.
 */
public class ScriptScanner {
	private static final Pattern SCRIPT_PATTERN =
			Pattern.compile("(<script\\b([^>]*)>)(.*?)(</script\\s*>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private Reader mReader;
	private ScriptScannerDelegate mDelegate;
	private String mSource;

	public ScriptScanner(Reader aReader, ScriptScannerDelegate aDelegate) {
		mReader = aReader;
		mDelegate = aDelegate;
	}

	private static String getAttribute(String aAttributes, String aName) {
		Matcher aMatcher = Pattern.compile("\\b" + aName + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
				Pattern.CASE_INSENSITIVE).matcher(aAttributes);
		if (!aMatcher.find()) {
			return null;
		}
		for (int i = 2; i <= 4; i++) {
			if (aMatcher.group(i) != null) {
				return aMatcher.group(i);
			}
		}
		return null;
	}

	/**
	 * 페이지 전체를 읽어 스크립트를 처리한다.
	 */
	public int yylex() throws IOException {
		StringBuilder aPage = new StringBuilder();
		char[] aBuffer = new char[4096];
		int aRead;
		while ((aRead = mReader.read(aBuffer)) != -1) {
			aPage.append(aBuffer, 0, aRead);
		}

		StringBuffer aResult = new StringBuffer();
		Matcher aMatcher = SCRIPT_PATTERN.matcher(aPage);
		while (aMatcher.find()) {
			String aAttributes = aMatcher.group(2);
			String aOption = getAttribute(aAttributes, "vestweb");
			if (aOption == null) {
				aOption = "";
			}
			String aSrc = getAttribute(aAttributes, "src");
			String aBody = aMatcher.group(3);
			if (aSrc != null) {
				mDelegate.linkFound(aSrc, aOption);
			} else {
				mDelegate.inlineFound(aBody, aOption);
				aBody = aBody + mDelegate.getProtectionCode();
			}
			aMatcher.appendReplacement(aResult, Matcher.quoteReplacement(aMatcher.group(1) + aBody + aMatcher.group(4)));
		}
		aMatcher.appendTail(aResult);
		mSource = aResult.toString();
		return 0;
	}

	public String getSource() {
		return mSource;
	}
}
