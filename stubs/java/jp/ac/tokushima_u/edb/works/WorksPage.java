/*
 * Stand-in for the outside library, which cannot be had here: one output page, written as
 * <root>/<dir0>/<name>.<ext> for each format it was opened with (html, txt, uss, wp, tex).
 */
package jp.ac.tokushima_u.edb.works;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbEIDHolder;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;

public class WorksPage {
	/** A format, or a set of formats, each named by its file extension. */
	public static class FMT {
		final Set<String> exts = new HashSet<>();

		private FMT(String ext)
		{
			exts.add(ext);
		}

		public FMT(FMT... fmts)
		{
			for (FMT f : fmts) exts.addAll(f.exts);
		}
	}

	public static final FMT F_HTML = new FMT("html");
	public static final FMT F_TEXT = new FMT("txt");
	public static final FMT F_USS = new FMT("uss");
	public static final FMT F_WP = new FMT("wp");
	public static final FMT F_LaTeX = new FMT("tex");
	public static final FMT F_UALL = new FMT(F_HTML, F_TEXT, F_USS, F_WP, F_LaTeX);
	public static final String GRAY = "#c0c0c0";
	public static final String LightGRAY = "#e0e0e0";

	/** The columns of a work that name its persons. */
	private static final List<String> PERSON_XN = Arrays.asList("@.author", "@.inventor", "@.applicant", "@.awardee",
		"@.person", "@.researcher", "@.teacher", "@.teacher2", "@.lecturer");
	private static final String SCRIPT = "js/common.js";
	private static File root;
	private static File styleSheet;
	private static ExecutorService writers;

	private final EDB edb;
	private final File dir0;
	private final int depth;
	private final String name;
	private String title;
	private final Map<String,StringBuilder> outs = new LinkedHashMap<>();
	private final Set<EdbEID> eoi = new HashSet<>();

	public static void initialize(String storeDir)
	{
		root = new File(storeDir);
	}

	public static void setDelayWrite(boolean b)
	{
		writers = b ? Executors.newSingleThreadExecutor() : null;
	}

	/** The style sheet, relative to the output folder, that every HTML page links. */
	public static void setStyleSheet(File css)
	{
		styleSheet = css;
	}

	/** Writes the style sheet that setStyleSheet names. */
	public static void makeStyleSheet(CharSequence css) throws IOException
	{
		write(new File(root, styleSheet.getPath()), css.toString());
	}

	/** Writes the script that every HTML page links. */
	public static void makeJavaScript(CharSequence js) throws IOException
	{
		write(new File(root, SCRIPT), js.toString());
	}

	public static void waitWriters() throws InterruptedException
	{
		if (writers == null) return;
		writers.shutdown();
		writers.awaitTermination(1, TimeUnit.HOURS);
	}

	private static void write(File f, String s) throws IOException
	{
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), s, StandardCharsets.UTF_8);
	}

	public WorksPage(EDB edb, String name)
	{
		this(edb, new File(""), 0, name);
	}

	public WorksPage(EDB edb, File dir, int depth, String name)
	{
		this.edb = edb;
		this.dir0 = dir;
		this.depth = depth;
		this.name = name;
	}

	public boolean open(String title, FMT... fmts)
	{
		this.title = title;
		for (String ext : new FMT(fmts).exts) outs.put(ext, new StringBuilder());
		return getDir().isDirectory() || getDir().mkdirs();
	}

	public void close()
	{
		for (Map.Entry<String,StringBuilder> o : outs.entrySet()) {
			File f = new File(getDir(), name+"."+o.getKey());
			String s = o.getKey().equals("html") ? htmlHead()+o.getValue()+"</body>\n</html>\n" : o.getValue().toString();
			Runnable job = () -> {
				try {
					write(f, s);
				} catch (IOException ex) {
					System.err.println(f+": "+ex);
				}
			};
			if (writers != null) writers.submit(job);
			else job.run();
		}
	}

	private String htmlHead()
	{
		StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"ja\">\n<head>\n<meta charset=\"UTF-8\">\n<title>");
		new EdbDoc.Text(title).render(h, "html");
		h.append("</title>\n");
		if (styleSheet != null)
			h.append("<link rel=\"stylesheet\" href=\""+up()+styleSheet.getPath().replace('\\', '/')+"\">\n");
		return h.append("<script src=\""+up()+SCRIPT+"\"></script>\n</head>\n<body>\n").toString();
	}

	/** The way up from this page to the output folder. */
	private String up()
	{
		return "../".repeat(depth);
	}

	/** The program prints its own header and footer; a page of the stand-in adds none. */
	public void omitHeader(boolean b)
	{
	}

	public void omitFooter(boolean b)
	{
	}

	public void htmlPuts(String s)
	{
		StringBuilder out = outs.get("html");
		if (out != null) out.append(s);
	}

	public void print(FMT fmt, EdbDoc.Content... contents)
	{
		for (Map.Entry<String,StringBuilder> o : outs.entrySet()) {
			if (!takes(fmt, o.getKey())) continue;
			for (EdbDoc.Content c : contents) c.render(o.getValue(), o.getKey());
		}
	}

	/** The text page is the HTML page as plain text. */
	private static boolean takes(FMT fmt, String ext)
	{
		return fmt.exts.contains(ext) || ext.equals("txt") && fmt.exts.contains("html");
	}

	public void print(EdbDoc.Content content)
	{
		print(F_UALL, content);
	}

	public void clearEOI(FMT fmt)
	{
		eoi.clear();
	}

	public void addEOI(FMT fmt, EdbEID eid)
	{
		eoi.add(eid);
	}

	/** Outside HTML a table is its caption line, its rows, and a blank line. */
	public void tableStart(FMT fmt, String caption, int a, int b)
	{
		print(fmt, new EdbDoc.RawText("["+caption+"]\n"));
	}

	public void tableEnd(FMT fmt)
	{
		print(fmt, new EdbDoc.RawText("\n"));
	}

	public EdbDoc.Content limitFMT(FMT fmt, EdbDoc.Content content)
	{
		return new EdbDoc.Content() {
			@Override
			public void render(StringBuilder out, String ext)
			{
				if (takes(fmt, ext)) content.render(out, ext);
			}
		};
	}

	public EdbDoc.Content createLinkTo(WorksPage target, String anchor, String frame, String caption)
	{
		return createLinkTo(target, anchor, frame, new EdbDoc.Text(caption));
	}

	/** The callers hand a text as caption, and the text makes the link. */
	public EdbDoc.Content createLinkTo(WorksPage target, String anchor, String frame, EdbDoc.Content caption)
	{
		String dir = target.dir0.getPath().replace('\\', '/');
		String url = up()+(dir.isEmpty() ? "" : dir+"/")+target.name+".html"+(anchor == null || anchor.isEmpty() ? "" : "#"+anchor);
		return frame == null ? ((EdbDoc.Text)caption).linkTo(url) : ((EdbDoc.Text)caption).linkTo(url, HTML.Attr.v_target(frame));
	}

	/** There is no EDB client or web server here, so these name the EID only. */
	public EdbDoc.Content createLinkToEdbClient(EdbEIDHolder eh, int mode)
	{
		return new EdbDoc.Text("[EDB client: EID="+eh.eid()+"]").add(EdbDoc.TextSize.p80);
	}

	public EdbDoc.Content createLinkToEDB(EdbEIDHolder eh, int mode)
	{
		return new EdbDoc.Text("[EDB: EID="+eh.eid()+"]").add(EdbDoc.TextSize.p80);
	}

	public EdbDoc.Content createLinkToEDBBySelector(EdbEID eid, int mode)
	{
		return createLinkToEDB(eid, mode);
	}

	/** A work as its caption, its persons (those marked by addEOI in bold) and its date. */
	public EdbDoc.Content createContent(EdbEID eid)
	{
		EdbTuple t = edb.getTuple(eid);
		if (t == null) return new EdbDoc.Text("EID="+eid);
		EdbDoc.Container c = new EdbDoc.Container(new EdbDoc.Text(t.makeCaption()));
		String sep = " / ";
		for (String xn : PERSON_XN) {
			for (EdbDatum d : t.iterable(xn)) {
				EdbDoc.Text p = new EdbDoc.Text(d.makeCaption(8));
				c.add(new EdbDoc.Text(sep), eoi.contains(d.eid()) ? p.add(EdbDoc.TextWeight.Bold) : p);
				sep = ", ";
			}
		}
		for (String xn : Arrays.asList("@.date", "@.apply.date", "@.period")) {
			EdbDatum d = t.getPrimaryDatum(xn);
			if (d != null) return c.addText(" ("+(d.getDate() != null ? d.getDate().toADString() : d.makeCaption(8))+")");
		}
		return c;
	}

	/** The column xn of the tuple, its datums joined by ", ". */
	public EdbDoc.Content createContent(EdbTuple tuple, String xn)
	{
		EdbDoc.Container c = new EdbDoc.Container();
		String sep = "";
		for (EdbDatum d : tuple.iterable(xn)) {
			c.addText(sep+d.makeCaption(8));
			sep = ", ";
		}
		return c;
	}

	public File getDir()
	{
		return new File(root, dir0.getPath());
	}

	public File getDir0()
	{
		return dir0;
	}

	public int getDepth()
	{
		return depth;
	}
}
