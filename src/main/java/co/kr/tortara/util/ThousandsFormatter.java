package co.kr.tortara.util;

/**
 * 3의 배수마다 "," 를 추가한다.
 * 
 *
 */
public final class ThousandsFormatter {

	/**
	 * 3의 배수마다 "," 를 추가한다.
	 * 
	 * @param str	숫자 문자열
	 * @return	"," 가 추가된 문자열
	 */
	public static String formatThousands(String str) {
		
		// Digits are gathered right to left with a comma after every third, then the whole string
		// is reversed.
		String result = new String();
		String reverseResult = new String();
		
		int count = 0;
		for (int i = str.length() - 1; i >= 0; i--) {
			count++;
			char chr = str.charAt(i);
			
			if (count % 3 == 0) {
				result += chr;
				
				// No comma is placed before a leading minus sign or before the first digit, so
				// "-123456" gives "-123,456".
				if (i == 1 && '-' == str.charAt(0)) {
					// 마이너스
				}
				else if (i == 0) {
					// 최대자리수
				}
				else if (i == str.length() - 1) {
					// 최소자리수
				}
				else {
					result += ",";
				}
			}
			else {
				result += chr;
			}
		}
		
		for (int i = result.length() - 1; i >= 0; i--) {
			char chr = result.charAt(i);
			reverseResult += chr;
		}
		
		return reverseResult;
	}

}
