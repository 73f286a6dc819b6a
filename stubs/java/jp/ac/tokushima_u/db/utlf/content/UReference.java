/* Stand-in for the outside library, which cannot be had here: a reference value, e.g. a "utlf:" id. */
package jp.ac.tokushima_u.db.utlf.content;

import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;

public class UReference extends UObject {
	private final String target;

	public UReference(String target)
	{
		this.target = target;
	}

	public boolean isUTLFId()
	{
		return target != null && target.startsWith("utlf:");
	}

	public UTLFId toUTLFId() throws UTLFException
	{
		return new UTLFId(target);
	}

	@Override
	public String getText()
	{
		return target;
	}
}
