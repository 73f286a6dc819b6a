/* Stand-in for the outside library, which cannot be had here: an ordered list of (path, value) entries. */
package jp.ac.tokushima_u.db.utlf.content;

import java.util.ArrayList;
import java.util.List;

public class UDict extends UObject {
	private record Entry(UPath path, UObject obj) {}
	private final List<Entry> entries = new ArrayList<>();

	public UDict()
	{
	}

	public <T extends UObject> List<T> getObjectList(Class<T> cls, String path)
	{
		return getNodeObjectList(cls, new UPath(path));
	}

	/** The first value at path, or null. */
	public UObject getNodeObject(UPath path)
	{
		for (Entry e : entries)
			if (e.path.equals(path)) return e.obj;
		return null;
	}

	/** All values at exactly path that are instances of cls, in insertion order. */
	public <T extends UObject> List<T> getNodeObjectList(Class<T> cls, UPath path)
	{
		List<T> list = new ArrayList<>();
		for (Entry e : entries)
			if (e.path.equals(path) && cls.isInstance(e.obj)) list.add(cls.cast(e.obj));
		return list;
	}

	public void addNodeObject(UPath path, UObject obj)
	{
		entries.add(new Entry(new UPath(path), obj));
	}

	/** The entries as the XML &lt;dict&gt; element that UTLF saves and loads. */
	@Override
	public String getText()
	{
		StringBuilder sb = new StringBuilder("<dict>\n");
		for (Entry e : entries) {
			sb.append("<entry path=\"").append(escape(e.path.toString())).append("\">");
			if (e.obj instanceof UDict) sb.append("\n").append(e.obj.getText());
			else {
				String tag = e.obj instanceof UInteger ? "integer" : e.obj instanceof UReference ? "reference" : "string";
				sb.append("<" + tag + ">").append(escape(e.obj.getText())).append("</" + tag + ">");
			}
			sb.append("</entry>\n");
		}
		return sb.append("</dict>\n").toString();
	}

	private static String escape(String s)
	{
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}
}
