/* Stand-in for the outside library, which cannot be had here: wraps a dict as document content. */
package jp.ac.tokushima_u.db.utlf;

import jp.ac.tokushima_u.db.utlf.content.UDict;

public class UTLFContent {
	final UDict dict;

	public UTLFContent(UDict dict) throws UTLFException
	{
		if (dict == null) throw new UTLFException("no content dict");
		this.dict = dict;
	}
}
