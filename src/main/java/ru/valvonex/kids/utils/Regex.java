package ru.valvonex.kids.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

	/**
	 * Matches one tag such as "<persone:12>text</persone>"; the lazy ".*?" stops at the first
	 * closing tag.
	 */
	public static final Pattern WEB_URL_PATTERN = Pattern.compile(
			"<persone:[0-9]{1,}>.*?</persone>");

	/**
	 * Accepts Latin and Cyrillic letters; the domain needs at least one dot-separated label after
	 * the first.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
        .compile("[a-zA-Zа-яА-Я0-9\\+\\.\\_\\%\\-\\+]{1,256}"
                + "\\@"
                + "[a-zA-Zа-яА-Я0-9][a-zA-Zа-яА-Я0-9\\-]{0,64}"
                + "(" + "\\."
                + "[a-zA-Zа-яА-Я0-9][a-zA-Zа-яА-Я0-9\\-]{0,25}"
                + ")+");
	
	/**
	 * This method validates the input EMAIL.
	 * 
	 * @param target The EMAIL to validate.
	 *
	 * @return {@code true} if the input EMAIL is a valid EMAIL otherwise
	 *         {@code false}.
	 */
	public static final boolean isEmailValid(final CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        // matches() requires the whole input to fit the pattern, not just a substring.
	        return EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	

	/**
	 * Joins capture groups 1..groupCount in order, skipping groups that took no part (null). Group
	 * 0 is left out. The matcher must already hold a successful match, or group() throws
	 * IllegalStateException.
	 */
	public static final String concatGroups(Matcher matcher) {

        StringBuilder b = new StringBuilder();
        final int c = matcher.groupCount();
        for (int i = 1; i <= c; i++) {
            String s = matcher.group(i);
            
            System.err.println("Group("+i+") : " + s);
            
            if (s != null) {
                b.append(s);
            }
        }
        return b.toString();
    }
	

}
