/* Stand-in for the outside library, which cannot be had here: a "utlf:" id and its local part. */
package jp.ac.tokushima_u.db.utlf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UTLFId {
	private static final String PREFIX = "utlf:";
	private final String id;

	public UTLFId(String id) throws UTLFException
	{
		if (id == null || !id.startsWith(PREFIX)) throw new UTLFException("not a UTLF id: " + id);
		this.id = id;
	}

	/** The capture groups of regex found in the local id (the text after "utlf:"). */
	public String[] getLocalId(String regex) throws UTLFException
	{
		Matcher m = Pattern.compile(regex).matcher(id.substring(PREFIX.length()));
		if (!m.find()) throw new UTLFException("no match of " + regex + " in " + id);
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
		return groups;
	}

	@Override
	public String toString()
	{
		return id;
	}
}
