/*
 * Command-line tool that connects to EDB, reads an optional tab-separated config, and writes HTML
 * evaluation pages into a given directory. Settings are kept in static fields that later steps
 * read: the EDB connection, the omit catalogue, the group list, the CSS/JavaScript buffers and the
 * period. `execute` depends on call order: connect, then load the config (groups need `edb`), then
 * initialise pages with the config's buffers, then begin, evaluate the organisation tree from the
 * top EID, then the groups. The index page links the top organisation, its children that have
 * people, and every group. Only after the delayed page writers finish is EDB ended and closed.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.ac.tokushima_u.db.common.ChronoUtility;
import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.logistics.Logistics;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UReference;
import jp.ac.tokushima_u.db.utlf.repository.UTLFRepositoryClient;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbCatalogue;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbEIDHolder;
import jp.ac.tokushima_u.edb.EdbFile;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class EdbInspect extends WorksManager {
	/**
	 * Printed by `-version`, which must be the first argument.
	 */
	private static final double EdbInspect_VERSION = 1.0;
	//////////////////////////////////////////////////
	//// Usage

	private static EDB edb;
	private static String usage[] = {
		"Usage: EdbInspect -version",
		"Usage: EdbInspect [-top EID] [-conf config] [-user eid] directory"
	};

	/**
	 * Prints every usage line to stderr and terminates the JVM, so callers treat it as never
	 * returning.
	 */
	private static void usage_and_exit(int state)
	{ for (int i = 0; i < usage.length; i++) {
			System.err.println(usage[i]);
		}
		System.exit(state);
	}

	/**
	 * Each `edb_connect` variant replaces the static `edb` with a fresh instance, prints a message
	 * and returns false when connecting fails.
	 */
	private static boolean edb_connect()
	{
		edb = new EDB();
		if (!edb.connect()) {
			System.err.println("Cannot connect to EDB");
			return false;
		}
		return true;
	}
	private static boolean edb_connect(int uid, char pas[])
	{
		edb = new EDB();
		if (!edb.connect(new EdbEID(uid), pas)) {
			System.err.println("Cannot connect to EDB");
			return false;
		}
		return true;
	}
	/**
	 * Connects with a PKCS#12 file and its password; `execute` uses this only for the special
	 * edition.
	 */
	private static boolean edb_connect(String pkcs12file, char pas[])
	{
		edb = new EDB();
		if (!edb.connect(pkcs12file, pas)) {
			System.err.println("Cannot connect to EDB");
			return false;
		}
		return true;
	}

	////////////////////////////////////////////////////////////
	//// Static variable
	static UTLFRepositoryClient repository;

	private static int TARGET_YEAR_S = 2004;
	/**
	 * Length of the period in years; the `number-of-years` config line overrides it, and an
	 * explicit year range replaces it with `year_to - year_from + 1`.
	 */
	static int TARGET_YEARs = 5;
	static EdbDate dateFrom = null;
	static EdbDate dateTo = null;

	static boolean debug = false;
	/**
	 * Set by `-special`; it requires `-pkcs12` and selects the other repository client in
	 * `execute`.
	 */
	static boolean specialEdition = false;


	//// File & Config
	static File storeDir = null;
	static File config = null;
	/**
	 * Filled by `css` and `javascript` blocks in the config, then handed to `WorksPage` after
	 * `load_config`.
	 */
	static StringBuilder css_content = new StringBuilder();
	static StringBuilder javascript_content = new StringBuilder();

	//// Omit list
	static EdbCatalogue ca_omit = new EdbCatalogue();

	static boolean isOmitted(int eid)
	{ return ca_omit.contains(eid);
	}
	/**
	 * Delegates to the static check on the holder's integer EID, so only EIDs added by `eid-omit`
	 * lines are omitted.
	 */
	@Override
	public boolean isOmitted(EdbEIDHolder
		 eh)
	{ return isOmitted(eh.eid().get());
	}

	//// Group
	static List<GWorks> groups = new ArrayList<GWorks>();

	/**
	 * Finds the first group with this name or creates one numbered `groups.size()+1`, so numbers
	 * start at 1 in creation order and name each group's `GROUP/<n>` directory. Each string is
	 * parsed to an integer EID and added, so two `GROUP` entries named "A" yield one group holding
	 * both members.
	 */
	private static void makeGroup(String name, String[] eids)
	{
		GWorks gw0 = null;
		for (GWorks gw : groups) {
			if (gw.name.equals(name)) {
				gw0 = gw;
				break;
			}
		}
		if (gw0 == null) {
			gw0 = new GWorks(edb, name, groups.size()+1);
			groups.add(gw0);
		}
		for (int i = 0; i < eids.length; i++) {
			gw0.add(new EdbEID(TextUtility.textToInteger(eids[i])));
		}
	}
	private static void makeGroup(UTLF utlf) throws UTLFException
	{
		UDict dict = utlf.getContentDict();
		// Each dictionary in the root list is one group, with a `Name` text and `Member`
		// references.
		for (UDict gdict : dict.getObjectList(UDict.class, "")) {
			String name = gdict.getNodeObject(new UPath("Name")).getText();
			for (UReference member : gdict.getNodeObjectList(UReference.class, new UPath("Member"))) {
				if (!member.isUTLFId()) { continue; }
				UTLFId id = member.toUTLFId();
				// Extracts the EID part of the local id with the regex; the whole resulting array
				// is passed on, but only its first element is logged.
				String[] lid = id.getLocalId("EID=(.*)");
				makeGroup(name, lid);
				System.err.println(name+": "+lid[0]);
			}
		}
	}

	/**
	 * Attaches the works object to every group whose member set holds the EID, so one object can
	 * appear in several groups.
	 */
	static void regist(EdbEID eid, WorksAbs w)
	{
		for (GWorks gw : groups) {
			if (gw.contains(eid)) {
				gw.regist(eid, w);
			}
		}
	}

	////////////////////////////////////////////////////////////
	//// Configuration
	private static void load_config(File file)
	{
		System.err.println("Config file: "+file);

		BufferedReader br = null;
		try {
			// Read as UTF-8; if opening fails the program exits with status 1.
			br = new BufferedReader(new InputStreamReader(EdbFile.openForRead(file), "UTF-8"));
		} catch (Exception ex) {
			System.err.println(ex);
			usage_and_exit(1);
		}
		int line = 0;
		try {
			while (br.ready()) {
				boolean err = false;
				String s = br.readLine();
				// Keeps the unstripped line so error messages show what the user wrote.
				String org_s = s;
				line++;
				int idx = s.indexOf('#');
				// Text after the first `#` is a comment and is dropped before the tag is read.
				if (idx >= 0) { s = s.substring(0, idx); }
				if (!TextUtility.textIsValid(s)) { continue; }
				// A negative limit keeps trailing empty fields, so "tag\t" still yields two
				// fields.
				String ss[] = s.split("\t", -2);

				if (1 <= ss.length) {
					String tag = ss[0];
					if ("#".equals(tag)) {
					} else if ("eid-omit".equals(tag)) {
						//// Omit
						int eid;
						// The second field must parse to a valid EID; otherwise the line is
						// reported as an error.
						if (ss.length > 1 && EDB.EIDisValid(eid = TextUtility.textToInteger(ss[1]))) {
							ca_omit.add(eid);
							System.err.println("Add-omit: EID="+eid);
						} else {
							err = true;
						}
					} else if ("number-of-years".equals(tag) && ss.length > 1) {
						TARGET_YEARs = TextUtility.textToInteger(ss[1]);
					} else if ("enable-rtf".equals(tag) || "group".equals(tag)) {
						// accepted but ignored
					} else if ("GROUP".equals(tag) && ss.length > 1) {
						UTLF utlf = new UTLF(new URL(ss[1]));
						if (utlf != null)
							makeGroup(utlf);
						else
							err = true;
					} else if ("css".equals(tag)) {
						// The second field is an end marker. Following lines are copied verbatim,
						// with `#` kept, until a line exactly equal to the marker. `line` keeps
						// counting so later error numbers stay correct.
						if (ss.length > 1) {
							String emarker = ss[1];
							while (br.ready()) {
								String l = br.readLine();
								line++;
								if (emarker.equals(l)) break;
								css_content.append(l); css_content.append("\n");
							}
						} else {
							err = true;
						}
					} else if ("javascript".equals(tag)) {
						if (ss.length > 1) {
							String emarker = ss[1];
							while (br.ready()) {
								String l = br.readLine();
								line++;
								if (emarker.equals(l)) break;
								javascript_content.append(l); javascript_content.append("\n");
							}
						} else {
							err = true;
						}
					} else {
						// Unknown tags land here, and so do `number-of-years` or `GROUP` without a
						// value. For example, a bare "number-of-years" fails `ss.length > 1` and
						// is reported.
						err = true;
					}
				}

				// An error is only reported; parsing continues with the next line.
				if (err) {
					System.err.println("Config Error: #"+line+" : "+org_s);
				}
			}
		} catch (Exception ex) {
			System.err.println(ex);
		}
		try {
			br.close();
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

	////////////////////////////////////////////////////////////
	//// Main

	private static int userEID = 0;

	/**
	 * Set in `main` and also stored as `WorksAbs.manager`, so works objects like `GWorks` call
	 * back its header and footer printers.
	 */
	static EdbInspect inspector;

	public static void main(String[] args) throws Exception {
		// Rewraps stdout and stderr as auto-flushing UTF-8 streams so the Japanese text prints
		// intact.
		System.setOut(new PrintStream(System.out, true, "UTF-8"));
		System.setErr(new PrintStream(System.err, true, "UTF-8"));
		if (args.length >= 1 && args[0].equals("-version")) {
			System.out.println(Double.toString(EdbInspect_VERSION));
			System.exit(0);
		}
		inspector = new EdbInspect();
		WorksAbs.manager = inspector;
		inspector.execute(args);
	}

	void execute(String[] args) throws Exception {

		EdbEID topEID = EDB.EID_MyOrganizationTop;
		String pkcs12file = null;
		String pkcs12pass = null;

		int year_from = 0;
		int year_to = 0;

		// An option takes its value only if another argument follows. A trailing `-top` with no
		// value falls to the last branch and becomes the directory. The last plain argument wins.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-top") && i+1 < args.length) {
				topEID = new EdbEID(TextUtility.textToInteger(args[++i]));
			} else if (args[i].equals("-conf") && i+1 < args.length) {
				config = new File(args[++i]);
			} else if (args[i].equals("-user") && i+1 < args.length) {
				i++; userEID = TextUtility.textToInteger(args[i]);
			} else if (args[i].equals("-rtf")) {
				// accepted but ignored
			} else if (args[i].equals("-year") && i+1 < args.length) {
				i++;
				// `-year Y` sets both ends to Y, giving a one-year range.
				year_from = year_to = TextUtility.textToInteger(args[i]);
			} else if (args[i].equals("-year-from") && i+1 < args.length) {
				i++;
				year_from = TextUtility.textToInteger(args[i]);
			} else if (args[i].equals("-year-to") && i+1 < args.length) {
				i++;
				year_to = TextUtility.textToInteger(args[i]);
			} else if (args[i].equals("-special")) {
				specialEdition = true;
				System.err.println("Making Special Edition.");
			} else if (args[i].equals("-pkcs12") && i+1 < args.length) {
				i++;
				pkcs12file = args[i];
			} else if (args[i].equals("-pass") && i+1 < args.length) {
				i++;
				pkcs12pass = args[i];
			} else {
				//// directory
				storeDir = new File(args[i]);
			}
		}

		//// Special Edition Check
		if (pkcs12file == null && specialEdition) {
			System.err.println("Special Edition needs -pkcs12 parameter");
			usage_and_exit(1);
		}

		//// Connect
		if (specialEdition) {
			String s = null;
			// `-pass` names a file whose first line is the password; if no file is given or it is
			// empty, the password is read from stdin.
			if (TextUtility.textIsValid(pkcs12pass)) {
				BufferedReader sin = new BufferedReader(new InputStreamReader(EdbFile.openForRead(new File(pkcs12pass))));
				s = sin.readLine();
				sin.close();
			}
			if (s == null) {
				BufferedReader sin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				System.err.print("pkcs12 decryption password: ");
				s = sin.readLine();
			}
			if (!edb_connect(pkcs12file, s.toCharArray())) {
				usage_and_exit(1);
			}
		}
		else if (!edb_connect()) {
			usage_and_exit(1);
		}

		//// Initialize EDB
		setEDB(edb);

		//// Read Config/Make GROUP Works
		if (config != null) {
			load_config(config);
		}

		//// Set Save Directory
		if (storeDir == null) {
			usage_and_exit(1);
		}
		if (!storeDir.exists()) {
			System.err.println("Directory ("+storeDir+") is not exist.");
			usage_and_exit(1);
		}

		//// Initialize Page
		WorksPage.initialize(storeDir.toString());
		// With delayed writing, pages are written by background writers that `waitWriters` waits
		// for at the end.
		WorksPage.setDelayWrite(true);
		WorksPage.setStyleSheet(new File("css/common.css"));
		// Must follow `load_config`, since the buffers are empty until then.
		WorksPage.makeJavaScript(javascript_content);
		WorksPage.makeStyleSheet(css_content);

		//// Special Edition
		if (specialEdition) {
			repository = Logistics.createRepositoryClient(true, false);
		} else {
			repository = Logistics.createRepositoryClient();
		}

		//// Begin
		edb.egBegin();

		//// Determine the period
		if (year_from == 0 || year_to == 0) {
			dateTo = edb.getPresentDate();
			dateFrom = new EdbDate(dateTo.intValue() - EdbDate.YMD(TARGET_YEARs, 0, 0));
			System.err.println("From: "+dateFrom.toString()+" To: "+dateTo.toString());
			setTerm(dateFrom, dateTo);
		} else {
			// With `-year-from 2015 -year-to 2017`, `TARGET_YEARs` becomes 3. The period runs from
			// EdbDate(2015,4,0) to EdbDate(2018,3,99), that is April of the first year through
			// March after the last. EDB's present date is set to 2017-05-01.
			TARGET_YEARs = year_to - year_from + 1;
			dateFrom = new EdbDate(year_from, 4, 0);
			dateTo = new EdbDate(year_to+1, 3, 99);
			edb.setPresent(new EdbDate(year_to, 5, 1).intValue());
			System.err.println("From: "+dateFrom.toString()+" To: "+dateTo.toString());
			setTerm(year_from, year_to, true);
		}

		//// Initialize Works
		Works.initialize(this);

		//// Create TopWorks (OWorks)
		OWorks top = OWorks.createOWorks(edb, topEID);
		if (top == null) {
			usage_and_exit(1);
		}
		// The tree is evaluated before the index is built, because the index reads each node's
		// `mainPage` and `numberOfPersons`.
		top.evaluate(0);

		//// Create Index page
		WorksPage page = new WorksPage(edb, "index");
		page.omitHeader(true);
		page.omitFooter(true);
		if (!page.open("研究自己点検・評価シート（徳島大学）", WorksPage.F_HTML)) {
			usage_and_exit(1);
		}
		printHTMLHeader(page, "研究自己点検・評価シート（徳島大学）");

		page.clearEOI(WorksPage.F_UALL);
		page.print(WorksPage.F_HTML, EdbDoc.createHeading(2, "組織階層"));

		EdbDoc.Container list, list2, item;

		list = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
		// One bold item for the top organisation, with a nested list of its direct children;
		// children with zero persons are skipped, and each label ends with its person count.
		list.add(item = EdbDoc.createListItem(EdbDoc.TextSize.p110, EdbDoc.TextWeight.Bold).add(page.createLinkTo(top.mainPage, null, null, top.caption), EdbDoc.Text.Space, new EdbDoc.Text("…("+top.numberOfPersons+"名)").add(EdbDoc.TextSize.p90)));
			list2 = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
			int msize = top.ca_children.size();
			for (int i = 0; i < msize; i++) {
				EdbEID eid = top.ca_children.eid(i);
				// The cast assumes every child entry in the catalogue is a `WorksAbs`.
				WorksAbs wa = (WorksAbs)top.ca_children.lookup(eid);
				if (wa.numberOfPersons == 0) { continue; }
				list2.add(EdbDoc.createListItem(EdbDoc.TextSize.p110, EdbDoc.TextWeight.Bold).add(page.createLinkTo(wa.mainPage, null, null, edb.makeCaption(eid)), EdbDoc.Text.Space, new EdbDoc.Text("…("+wa.numberOfPersons+"名)").add(EdbDoc.TextSize.p90)));
			}
			item.add(list2);
		page.print(WorksPage.F_HTML, list.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));

		//// Show Groups
		page.print(WorksPage.F_HTML, EdbDoc.createHeading(2, "グループ"));
		list = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
		// Groups are evaluated only after the organisation tree; each is listed with a link to its
		// summary page and its person count.
		for (GWorks gw : groups) {
			gw.evaluate();
			list.add(EdbDoc.createListItem(EdbDoc.TextSize.p110, EdbDoc.TextWeight.Bold).add(page.createLinkTo(gw.mainPage, null, null, gw.caption), EdbDoc.Text.Space, new EdbDoc.Text("…("+gw.numberOfPersons+"名)").add(EdbDoc.TextSize.p90)));
		}
		page.print(WorksPage.F_HTML, list.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));

		printHTMLFooter(page);
		page.close();

		// Waits for the delayed page writers before the EDB session is ended and closed.
		WorksPage.waitWriters();

		edb.egEnd();
		edb.egClose();
		System.exit(0);
	}

	/**
	 * Opens the container div, which the footer closes, and a header div holding the title
	 * heading.
	 */
	@Override
	public void printHTMLHeader(WorksPage page, String title)
	{
		page.htmlPuts("\t<div id=\"container\">\n");
		page.htmlPuts("\t\t<div id=\"header\">\n");
		page.print(WorksPage.F_HTML, EdbDoc.createHeading(1, title));
		page.htmlPuts("\t\t</div>\n\n");
	}
	@Override
	public void printHTMLFooter(WorksPage page)
	{
		page.htmlPuts("\t\t<div id=\"footer\">\n");
		page.htmlPuts("本ページの内容は『徳島大学 教育・研究者情報データベース(EDB)』の登録内容を元に作成されています．");
		page.htmlPuts("各組織のEDBへの情報登録が不完全な場合，実態を表す集計値になっていない可能性があります．");
		// The creation time comes from EDB's clock, not the local one.
		page.htmlPuts("(Created by <b><i>徳島大学 IR室</i></b> at <i>"+ChronoUtility.toDateTimeText(edb.getNow())+"</i>).");
		page.htmlPuts("\t\t</div>\n");
		page.htmlPuts("\t</div>\n");
	}
}
