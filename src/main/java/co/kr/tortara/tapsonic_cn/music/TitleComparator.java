/*
 * Orders title strings character by character: a character above U+1000 sorts before a narrower
 * one, two ASCII letters compare ignoring case, and other pairs compare by code value. The first
 * differing position decides; when one title is a prefix of the other, the shorter one comes
 * first.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

final class TitleComparator
		implements Comparator
{
	private MusicListBuilder owner;

	TitleComparator(MusicListBuilder musicListBuilder)
	{
		this.owner = musicListBuilder;
	}

	private static boolean isWide(char c)
	{
		return c > '\u1000';
	}

	private static boolean isAsciiLetter(char c)
	{
		return ('a' <= c) && (c <= 'z') || ('A' <= c) && (c <= 'Z');
	}

	@Override
	public final int compare(Object object1, Object object2) {
		String title1 = (String) object1;
		String title2 = (String) object2;
		int lengthDiff = title1.length() - title2.length();
		int minLen = Math.min(title1.length(), title2.length());
		int result;

		for (int i = 0; i < minLen; i++) {
			char cc1 = title1.charAt(i);
			char cc2 = title2.charAt(i);
			boolean w1 = isWide(cc1);
			boolean w2 = isWide(cc2);
			if (w2 == w1) {
				if (isAsciiLetter(cc1) && isAsciiLetter(cc2)) {
					char lchar = Character.toLowerCase(cc1);
					char rchar = Character.toLowerCase(cc2);
					result = lchar - rchar;
				} else {
					result =  (cc1 - cc2);
				}
			} else if (w1)
				result = -1;
			else {
				result = 1;
			}
			if (result != 0) return result;
		}
		// For example "Apple" against "apple2" matches on five characters, so 5 - 6 = -1 puts
		// "Apple" first.
		return lengthDiff;
	}
}
