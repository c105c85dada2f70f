/*
 * Stand-in for the Weibo SDK's checked exception (obfuscated as a.o): not the real SDK.
 */
package a;

public class o extends Exception {
	public o(String message) {
		super(message);
	}
}
