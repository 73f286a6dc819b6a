/* Stand-in for the outside library, which cannot be had here: HTML attributes and styles for EdbDoc. */
package jp.ac.tokushima_u.edb.doc;

import jp.ac.tokushima_u.edb.EdbDoc;

public class HTML extends EdbDoc {
	public static final EdbDoc.Content HorizontalRule = new EdbDoc.RawText("<hr>\n");

	public static class Attr implements EdbDoc.Attribute {
		public static final Attr Class_contents = new Attr("class", "contents");
		public static final Attr Width_p100 = new Attr("width", "100%");
		private final String name;
		private final String value;

		public Attr(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public static Attr v_id(String id)
		{
			return new Attr("id", id);
		}

		public static Attr v_target(String target)
		{
			return new Attr("target", target);
		}

		public static Attr v_width(String width)
		{
			return new Attr("width", width);
		}

		@Override
		public String attr()
		{
			return " "+name+"=\""+value+"\"";
		}
	}

	public static class Style implements EdbDoc.Attribute {
		public static final Style Border_none = new Style("border", "none");
		private final String property;
		private final String value;

		public Style(String property, String value)
		{
			this.property = property;
			this.value = value;
		}

		@Override
		public String style()
		{
			return property+":"+value+";";
		}
	}
}
