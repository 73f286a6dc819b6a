/* Stand-in for the outside library, which cannot be had here: small text helpers. */
package jp.ac.tokushima_u.db.common;

public class TextUtility {
	private TextUtility()
	{
	}

	/** Decimal value of the trimmed text; 0 for null or bad text. */
	public static int textToInteger(String s)
	{
		if (s == null) return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** True when the text is non-null and not blank. */
	public static boolean textIsValid(String s)
	{
		return s != null && !s.isBlank();
	}
}
