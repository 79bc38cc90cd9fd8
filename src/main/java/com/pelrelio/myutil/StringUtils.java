/*
 * Text helpers: colouring consecutive ranges of a string, filling placeholders in privacy text,
 * building an index file name, and pattern checks for e-mail addresses and eleven-digit phone
 * numbers. None keeps state between calls.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.MarketUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * Colour i covers one segment bounded by startpos: the first from 0 to startpos[0], middle
	 * ones from startpos[i-1] to startpos[i], the last from startpos[i-1] to length minus one.
	 * E.g. three colours with startpos {4, 9} colour [0,4), [4,9) and from 9 on; startpos needs at
	 * least colorres.length - 1 entries, and one even for a single colour.
	 */
	public static SpannableString applyColorSpans(
			Context context, String txt, int[] startpos, int[] colorres) {
		SpannableString spanStr = new SpannableString(txt);
		for(int i = 0; i < colorres.length; ++i) {
			if (i == 0) {
        		spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorres[i])), 0, startpos[0], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			else if (i == (colorres.length - 1)) {
        		spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorres[i])), startpos[i-1], spanStr.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else {
        		spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorres[i])), startpos[i-1], startpos[i], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spanStr;
	}
	
	/**
	 * Null or empty text is returned unchanged; otherwise #1# and #2# are always replaced with
	 * string resources.
	 */
	public static String formatPrivacyText(Context context, String randomTxt) {
        if (!TextUtils.isEmpty(randomTxt)) {
        	randomTxt = randomTxt.replaceAll("#1#", context.getResources().getString(R.string.privacy_name));
        	randomTxt = randomTxt.replaceAll("#2#", context.getResources().getString(R.string.technical_assistance));
        	if (MarketUtils.isPrivacyMailEnabled()) {
        		randomTxt = randomTxt.replaceAll("#3#", context.getResources().getString(R.string.privace_mail));
	    		randomTxt = randomTxt.replaceAll("//", "");
        	}
        	else {
		    	// Without the privacy mail, everything from the first "//" through the last is
		    	// removed, so "a//b#3#c//d" becomes "ad"; with it, #3# is filled and only the "//"
		    	// markers are dropped, keeping the text between them.
		    	int pos1 = randomTxt.indexOf("//");
		    	int pos2 = randomTxt.lastIndexOf("//");
		    	if (pos1 >= 0 && pos2 >= 0 && pos2 >= pos1) {
		    		// 按字面删除 "//" 之间的内容
		    		randomTxt = randomTxt.replace(randomTxt.substring(pos1, pos2+2), "");
		    	}
        	}
        }
        return randomTxt;
	}

	public static String buildIndexFileName(String rmtFile) {
		// For example "abc" gives "calviza_day_abc.index".
		return "calviza_day_" + rmtFile + ".index";
	}

	/* 校验邮箱 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		// The unescaped '.' matches any character, and the address must end in 2-3
		// letters.
		String expression = "[\\w.]+@(\\w+.)+[a-zA-Z]{2,3}";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/* 判断手机号 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
			// Null gives false; otherwise the text must be exactly eleven digits starting with 1.
			boolean isValid = false;
			/* 判断手机号的格式 */
			if (phoneNumber != null &&
					phoneNumber.length() == 11 &&
					phoneNumber.startsWith("1") &&
					phoneNumber.matches("[0-9]{11}")) {
				isValid = true;
			} else {
				isValid = false;
			}
			return isValid;
	}
}
