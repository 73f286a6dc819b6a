/* Stand-in for the outside library, which cannot be had here: a path of segments inside a dict. */
package jp.ac.tokushima_u.db.utlf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UPath {
	private final List<String> segments = new ArrayList<>();

	/** Segments split on "/"; "" is the empty path. */
	public UPath(String path)
	{
		if (path != null && !path.isEmpty()) segments.addAll(Arrays.asList(path.split("/", -1)));
	}

	public UPath(String p1, String p2)
	{
		segments.add(p1);
		segments.add(p2);
	}

	public UPath(UPath base)
	{
		segments.addAll(base.segments);
	}

	public UPath(UPath base, String child)
	{
		this(base);
		segments.add(child);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof UPath p && segments.equals(p.segments);
	}

	@Override
	public int hashCode()
	{
		return segments.hashCode();
	}

	@Override
	public String toString()
	{
		return String.join("/", segments);
	}
}
