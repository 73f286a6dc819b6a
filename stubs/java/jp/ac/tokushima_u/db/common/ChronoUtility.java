/* Stand-in for the outside library, which cannot be had here: formats a timestamp as text. */
package jp.ac.tokushima_u.db.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ChronoUtility {
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private ChronoUtility()
	{
	}

	public static String toDateTimeText(LocalDateTime t)
	{
		return FORMAT.format(t);
	}
}
