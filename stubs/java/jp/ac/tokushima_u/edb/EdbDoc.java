/*
 * Stand-in for the outside library, which cannot be had here: a small document tree (texts, raw
 * texts, containers with attributes) that renders itself as HTML, plain text or LaTeX. A format is
 * named by its file extension: "html", "txt", "uss", "wp" or "tex".
 */
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ac.tokushima_u.edb.doc.HTML;

public class EdbDoc {
	protected EdbDoc()
	{
	}

	/** An attribute of a content: an HTML attribute ' name="value"' or a CSS declaration. */
	public interface Attribute {
		default String attr() { return ""; }
		default String style() { return ""; }
	}

	public enum TextAlign implements Attribute {
		Left, Center, Right, Top;
		@Override
		public String style() { return this == Top ? "vertical-align:top;" : "text-align:"+name().toLowerCase()+";"; }
	}

	public enum TextSize implements Attribute {
		p70, p80, p90, p110, p120, p200;
		@Override
		public String style() { return "font-size:"+name().substring(1)+"%;"; }
	}

	public enum TextWeight implements Attribute {
		Bold;
		@Override
		public String style() { return "font-weight:bold;"; }
	}

	/** A header cell is a th. */
	public enum CellType implements Attribute {
		Header
	}

	public enum ListingType {
		Unordered, Ordered
	}

	/** TableHead encloses a row in place: the row stays in the table's row group where it is printed. */
	public enum CT {
		Division("div"), TableHead(null), TableRow("tr");
		final String tag;
		CT(String tag) { this.tag = tag; }
	}

	public static class ItemLabel implements Attribute {
		final String label;
		final int number;

		public ItemLabel(String label, int number)
		{
			this.label = label;
			this.number = number;
		}

		@Override
		public String attr() { return " value=\""+number+"\""; }
	}

	public static abstract class Content {
		/** Appends this content in the format named by its file extension. */
		public abstract void render(StringBuilder out, String ext);
	}

	public static class Text extends Content {
		public static final Text Space = new Text(" ");
		public static final Text NewLine = new Text("\n");
		public static final Text Blank = new Text("");
		private final String text;
		private final List<Attribute> attrs = new ArrayList<>();

		public Text(String text)
		{
			this.text = text;
		}

		public Text add(Attribute... attrs)
		{
			this.attrs.addAll(Arrays.asList(attrs));
			return this;
		}

		public Content linkTo(String url, Attribute... attrs)
		{
			Container a = new Container("a", attrs);
			a.attrs.add(0, new HTML.Attr("href", url));
			return a.add(this);
		}

		@Override
		public void render(StringBuilder out, String ext)
		{
			if (!ext.equals("html")) {
				out.append(ext.equals("tex") ? texEscape(text) : text);
				return;
			}
			String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>\n");
			out.append(attrs.isEmpty() ? s : "<span"+htmlAttributes(attrs)+">"+s+"</span>");
		}
	}

	public static class IntegerText extends Text {
		public IntegerText(int n)
		{
			super(Integer.toString(n));
		}
	}

	public static class RawText extends Content {
		public static final RawText NewLine = new RawText("\n", "<br>\n");
		public static final RawText NBSpace = new RawText(" ", "&nbsp;");
		private final String raw;
		private final String html;

		public RawText(String raw)
		{
			this(raw, raw);
		}

		private RawText(String raw, String html)
		{
			this.raw = raw;
			this.html = html;
		}

		@Override
		public void render(StringBuilder out, String ext)
		{
			out.append(ext.equals("html") ? html : raw);
		}
	}

	public static class Container extends Content {
		private final String tag;
		private final List<Attribute> attrs = new ArrayList<>();
		private final List<Content> contents = new ArrayList<>();

		public Container(Content... contents)
		{
			this((String)null);
			add(contents);
		}

		private Container(String tag, Attribute... attrs)
		{
			this.tag = tag;
			this.attrs.addAll(Arrays.asList(attrs));
		}

		public Container add(Content... items)
		{
			for (Content c : items)
				if (c != null) contents.add(c);
			return this;
		}

		public Container bgc(String color)
		{
			attrs.add(new HTML.Style("background-color", color));
			return this;
		}

		public Container enclosedBy(CT type, Attribute... attrs)
		{
			return new Container(type.tag, attrs).add(this);
		}

		public Container addText(String text)
		{
			return add(new Text(text));
		}

		@Override
		public void render(StringBuilder out, String ext)
		{
			if (ext.equals("html")) {
				if (tag == null) {
					renderContents(out, ext);
					return;
				}
				String t = tag.equals("td") && attrs.contains(CellType.Header) ? "th" : tag;
				out.append("<"+t+htmlAttributes(attrs)+">");
				renderContents(out, ext);
				out.append("</"+t+">"+(t.equals("a") || t.equals("td") || t.equals("th") ? "" : "\n"));
				return;
			}
			// Plain text and LaTeX: a table row is one line of cells, each ended by a tab.
			if ("td".equals(tag)) {
				StringBuilder cell = new StringBuilder();
				renderContents(cell, ext);
				out.append(cell.toString().replace('\n', ' ').trim()).append('\t');
				return;
			}
			if ("tr".equals(tag)) {
				StringBuilder row = new StringBuilder();
				renderContents(row, ext);
				out.append(row.toString().replaceAll("\t$", "")).append('\n');
				return;
			}
			if ("li".equals(tag)) {
				String label = "-";
				for (Attribute a : attrs)
					if (a instanceof ItemLabel) label = ((ItemLabel)a).label;
				out.append(label+" ");
			}
			renderContents(out, ext);
			if (tag != null && tag.matches("li|dt|dd|h\\d"))
				out.append("\n");
		}

		private void renderContents(StringBuilder out, String ext)
		{
			for (Content c : contents)
				c.render(out, ext);
		}
	}

	public static final Content BlankCell = createCell();

	public static Content createHeading(int level, String text, Attribute... attrs)
	{
		return new Container("h"+level, attrs).addText(text);
	}

	public static Container createListing(ListingType type)
	{
		return new Container(type == ListingType.Ordered ? "ol" : "ul");
	}

	public static Container createListItem(Attribute... attrs)
	{
		return new Container("li", attrs);
	}

	public static Container createCell(Attribute... attrs)
	{
		return createCell(1, 1, attrs);
	}

	public static Container createCell(Content content, Attribute... attrs)
	{
		return createCell(1, 1, content, attrs);
	}

	public static Container createCell(String text, Attribute... attrs)
	{
		return createCell(1, 1, text, attrs);
	}

	public static Container createCell(int rowspan, int colspan, Attribute... attrs)
	{
		Container cell = new Container("td", attrs);
		if (rowspan > 1) cell.attrs.add(new HTML.Attr("rowspan", ""+rowspan));
		if (colspan > 1) cell.attrs.add(new HTML.Attr("colspan", ""+colspan));
		return cell;
	}

	public static Container createCell(int rowspan, int colspan, Content content, Attribute... attrs)
	{
		return createCell(rowspan, colspan, attrs).add(content);
	}

	public static Container createCell(int rowspan, int colspan, String text, Attribute... attrs)
	{
		return createCell(rowspan, colspan, attrs).add(text != null ? new Text(text) : null);
	}

	public static Container createTable(Attribute... attrs)
	{
		return new Container("table", attrs);
	}

	public static Container createTableRow(Attribute... attrs)
	{
		return new Container("tr", attrs);
	}

	public static Container createTableHead()
	{
		return new Container("thead");
	}

	public static Content createDefinitionTerm(String text, Attribute... attrs)
	{
		return new Container("dt", attrs).addText(text);
	}

	public static Container createDefinitionDescription(Attribute... attrs)
	{
		return new Container("dd", attrs);
	}

	public static Content createDefinitionDescription(String text)
	{
		return createDefinitionDescription().addText(text);
	}

	private static String htmlAttributes(List<Attribute> attrs)
	{
		StringBuilder a = new StringBuilder();
		StringBuilder style = new StringBuilder();
		for (Attribute at : attrs) {
			a.append(at.attr());
			style.append(at.style());
		}
		return a+(style.length() > 0 ? " style=\""+style+"\"" : "");
	}

	private static String texEscape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\') sb.append("\\textbackslash{}");
			else if ("{}$&#^_%~".indexOf(c) >= 0) sb.append('\\').append(c);
			else sb.append(c);
		}
		return sb.toString();
	}
}
