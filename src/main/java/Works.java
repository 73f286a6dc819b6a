/*
 * Counts and lists a subject's records per table for a works report, then renders them as summary
 * rows, detail lists and inspect-sheet sections in several output formats. Each nested subclass
 * binds one table and its kinds; it builds two query conditions for the period, runs them through
 * the retriever pair, and sorts each returned tuple into per-kind EID sets and into the shared
 * inspect-sheet cells of its WorksAbs. The required order is initialize, then request, then
 * classify (which retrieves), then the print methods. The period is static and shared by every
 * instance, so it must be set by initialize before any condition is built.
 */
import java.util.Arrays;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UInteger;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.edb.EdbCatalogue;
import jp.ac.tokushima_u.edb.EdbColumnCondition;
import jp.ac.tokushima_u.edb.EdbCondition;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTableCondition;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.tuple.EdbArticle;
import jp.ac.tokushima_u.edb.tuple.EdbPatent;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;
import jp.ac.tokushima_u.edb.works.WorksRetriever;

/**
 * Base for all per-table collectors. Subclasses supply the table, the kind list and the query and
 * classification rules, and this class holds the result sets and does the rendering.
 */
public abstract class Works extends WorksRetriever 
{
	/**
	 * One EID set per entry of kinds, at the same index. It is filled by classifyWork and read by
	 * the summary, detail and sum methods.
	 */
	protected EIDSet[] s_kind;
	/**
	 * When true, a second set per kind counts the records judged to be in Latin script, and the
	 * summary shows those counts as well.
	 */
	boolean checkLatin = false;
	/**
	 * Parallel to s_kind. It exists only when checkLatin is true, so every access checks the flag
	 * first.
	 */
	protected EIDSet[] s_kind_latin;
	Kind[] kinds;
	WorksAbs wa;

	/**
	 * The reporting period, taken from the manager in initialize. Every baseCondition call and the
	 * year-slot methods read it.
	 */
	static EdbDate2 period;

		// 賞の分類
	static final int EID_CATEGORY_Education = 147935;
	static final int EID_CATEGORY_Research = 147936;
	static final int EID_CATEGORY_SocialContribution = 147937;
	static final int EID_CATEGORY_Management = 147940;
	static final int EID_CATEGORY_Support = 147941;
	static final int EID_CATEGORY_Diagnosis = 147942;

	/**
	 * Read the period before the prefetch calls below, because each of them uses it. The instances
	 * are built with a null WorksAbs, which the constructor only stores; they serve prefetching
	 * only and must not be asked to request or classify.
	 */
	public static void initialize(WorksManager mgr) {
		WorksRetriever.initialize(mgr);
		period = manager.getPeriod();

				// 各表の期間内データを先読みする。
		new Article(null).prefetch(period,false);
		new Patent(null).prefetch(period,false);
		new Prize(null).prefetch(period,false);
		new SocialActivity(null).prefetch(period,false) ;
		new Study(null).prefetch(period,false);
		new AcademicSocietyActivity(null).prefetch(period,false);
		new Thesis(null).prefetch(period,false);
		new ResearchActivity(null).prefetch(period,false);
		new Syllabus(null).prefetch(period,false);
		new Lecture(null).prefetch(period,false);
	}

	/**
	 * Creates fresh retrievers and empty sets sized to the kind list. The Latin sets are created
	 * only when chkLatin is true, which is why the other code tests checkLatin before touching
	 * them.
	 */
	Works(WorksAbs w, TableInfo tbl, Kind[] ks, boolean chkLatin)
	{
		super(tbl);
		this.wa = w;
		kinds = ks;
		wr_all = new Retriever();
		wr_works = new Retriever();
		s_kind = createEIDSets(kinds.length);
		checkLatin = chkLatin;
		if (checkLatin) s_kind_latin = createEIDSets(kinds.length);
	}

	/**
	 * Adds another collector's wr_all results and per-kind sets into this one; wr_works is left as
	 * it is. Both collectors must have the same kinds length. Latin sets are merged only when both
	 * sides keep them.
	 */
	void merge(Works w)
	{
		wr_all.merge(w.wr_all);
		for (int k = 0; k < kinds.length; k++)
			s_kind[k].addAll(w.s_kind[k]);
		if (checkLatin && w.checkLatin) {
			for (int k = 0; k < kinds.length; k++)
				s_kind_latin[k].addAll(w.s_kind_latin[k]);
		}
	}

	abstract void requestWorks(EdbCondition cond);
	abstract void requestPerson(EdbPerson p);

	/**
	 * Requests only for a person subject. For any other subject no query is issued, and later
	 * retrieval has nothing to return.
	 */
	void request()
	{
		if (wa.subject.isPerson())
			requestPerson((EdbPerson)wa.subject);
	}

	public void request(EdbDate2 period, EdbTuple organ)
	{
		request(period, organ, true);
	}

	
	/**
	 * The period and organ arguments do not reach the query. The conditions use the static period
	 * set in initialize.
	 */
	public void request(EdbDate2 period, EdbTuple organ, boolean filtering)
	{
		request();
	}

	/**
	 * Runs both queried retrievers; wr_all feeds totals and update dates, wr_works feeds
	 * classification.
	 */
	public void retrieve()
	{
		wr_all.retrieve();
		wr_works.retrieve();
	}

	abstract void classifyWork(EdbTuple tuple);

	public void classify()
	{
		classify(true);
	}

	/**
	 * Calls retrieve itself, so request must come first. mapping() is called before classifyWork
	 * so that the tuple's fields can be read. EIDs whose tuple cannot be loaded are skipped and
	 * counted nowhere.
	 */
	public void classify(boolean correcting)
	{
				// データ取得
		retrieve();

				// 分類処理
		for (EdbEID e : wr_works.getResultEIDList()) {
			EdbTuple tuple = edb.getTuple(e);
			if (tuple == null) continue;
			tuple.mapping();
			classifyWork(tuple);
		}
	}

	/**
	 * Prints one table row per kind and then a total row. The header cell on the first row is
	 * given kinds.length + 1, one more than the kind rows, to take in the total row. Each count is
	 * also stored in dict under tableName/kindLabel, with a "欧文" child holding the Latin count.
	 */
	void printSummary(WorksPage page, WorksPage wpage, UDict dict, boolean all)
	{
		int sum = 0;
		int lsum = 0;
		for (int k = 0; k < kinds.length; k++) {
			EdbDoc.Container row = EdbDoc.createTableRow(EdbDoc.TextAlign.Right);
			if (k == 0) {
				EdbDoc.Container cell = EdbDoc.createCell(kinds.length + 1, 1,
					tbl.name, EdbDoc.CellType.Header, EdbDoc.TextAlign.Center);
				if (checkLatin)
					cell.add(EdbDoc.Text.NewLine, EdbDoc.Text.NewLine,
						manager.createLatinDescription(true));
				cell.add(EdbDoc.Text.NewLine, new EdbDoc.Text("↓"), EdbDoc.Text.NewLine,
					page.createLinkTo(wpage, "", "_blank", "リスト"));
				row.add(cell);
			}
			Kind kind = kinds[k];
			String kn = tbl.name;
			// The label falls back to the kind's EID when it has no valid short name. For example,
			// a kind with eid 0 and no short name is shown and keyed as "0".
			if (TextUtility.textIsValid(kind.kname)) kn = kind.kname;
			else kn = "" + kind.eid;
			row.add(EdbDoc.createCell(kn, EdbDoc.CellType.Header, EdbDoc.TextAlign.Center));
			// A collector that never queried wr_works shows a blank cell unless all is set. In
			// that case nothing is added to the sum or to dict.
			if (!all && !wr_works.queried()) {
				row.add(EdbDoc.BlankCell);
			} else {
				UPath path = new UPath(tbl.name, kn);
				EIDSet ca = s_kind[k];
				int siz = ca.size();
				EdbDoc.Container cell = EdbDoc.createCell();
				if (siz > 0) {
					// The link target "tableEID.k" matches the id that printDetail gives the same
					// kind's definition term, so the count jumps to its list. A zero count is
					// printed without a link.
					cell.add(page.createLinkTo(wpage, tbl.getTable().eid() + "." + k, "_blank",
						new EdbDoc.IntegerText(siz).add(EdbDoc.TextWeight.Bold)));
				} else {
					cell.add(new EdbDoc.IntegerText(siz).add(EdbDoc.TextWeight.Bold));
				}
				UPath p = new UPath(path);
				dict.addNodeObject(p, new UInteger(siz));
				if (checkLatin) {
					int n = s_kind_latin[k].size();
					cell.add(EdbDoc.Text.NewLine, manager.createLatinValue(n));
					p = new UPath(p, "欧文");
					dict.addNodeObject(p, new UInteger(n));
				}
				row.add(cell);
				sum += siz;
				if (checkLatin) lsum += s_kind_latin[k].size();
			}
			page.print(WorksPage.F_HTML, row);
		}

				// 合計出力
		EdbDoc.Container row = EdbDoc.createTableRow(EdbDoc.TextAlign.Right).bgc(WorksPage.GRAY);
		row.add(EdbDoc.createCell("合計", EdbDoc.CellType.Header, EdbDoc.TextAlign.Center));
		EdbDoc.Container cell = EdbDoc.createCell(new EdbDoc.IntegerText(sum).add(EdbDoc.TextWeight.Bold));
		if (checkLatin)
			cell.add(EdbDoc.Text.NewLine, manager.createLatinValue(lsum));
		row.add(cell);
		page.print(WorksPage.F_HTML, row);
	}

		// 各分類の合計を求める
	int getSum()
	{
		int sum = 0;
		for (int k = 0; k < kinds.length; k++)
			sum += s_kind[k].size();
		return sum;
	}

		// 同上、欧文
	int getLatinSum()
	{
		if (!checkLatin) return 0;
		int sum = 0;
		for (int k = 0; k < kinds.length; k++)
			sum += s_kind_latin[k].size();
		return sum;
	}

		// 直近の更新を求める
	EdbDate getLatestUpdate()
	{
		return wr_all.getLatestUpdateDate();
	}

	/**
	 * Walks ti.l_all and keeps only EIDs in ca, so items come in the table's list order and not in
	 * set order. Numbering starts at 1 and counts kept items only.
	 */
	private EdbDoc.Container createDetailList(WorksPage page, EIDSet ca, TableInfo ti)
	{
				// 対応表示部作成
		EdbDoc.Container table =
			EdbDoc.createTable(HTML.Attr.Width_p100, new HTML.Style("border", "0"),
				new HTML.Attr("cellspacing", "0"), EdbDoc.TextSize.p90);

				// リスト表示部作成
		EdbDoc.Container list = EdbDoc.createListing(EdbDoc.ListingType.Ordered);

		int n = 1;
		for (EdbEID eid : ti.l_all) {
			if (!ca.contains(eid)) continue;
			EdbDoc.Content con = page.createContent(eid);
			// Row colours alternate by n: even rows get the first colour and odd rows the second.
			// Each row holds the number, the content and an EDB link.
			table.add(EdbDoc.createTableRow(EdbDoc.TextAlign.Top, EdbDoc.TextAlign.Right)
				.bgc(n % 2 == 0 ? "#e0e0ff" : "#e0ffe0")
				.add(EdbDoc.createCell(n + ")", EdbDoc.TextSize.p80),
					 EdbDoc.createCell(con, EdbDoc.TextAlign.Left),
					 EdbDoc.createCell(page.createLinkToEDBBySelector(eid, 3), EdbDoc.TextSize.p80)
					 ));
			// The same content goes into two list items, and each is limited to one format, so USS
			// and WP output each get exactly one copy.
			list.add(page.limitFMT(WorksPage.F_USS, EdbDoc.createListItem(new EdbDoc.ItemLabel(n + ")", n)).add(con)));
			list.add(page.limitFMT(WorksPage.F_WP, EdbDoc.createListItem(new EdbDoc.ItemLabel(n + ")", n)).add(con)));
			n++;
		}

		// The wrapper holds both forms. The table is shown only in HTML and the ordered list only
		// in the WP and USS formats.
		return new EdbDoc.Container(
			page.limitFMT(WorksPage.F_HTML, table),
			page.limitFMT(fmt_truss, list)
			);
	}

	/**
	 * A combined format covering WP and USS. It is used wherever both should receive the same
	 * output.
	 */
	static WorksPage.FMT fmt_truss = new WorksPage.FMT(new WorksPage.FMT[] { WorksPage.F_WP, WorksPage.F_USS });

	/**
	 * Prints one definition block per inspect-sheet cell. The anchor id comes from texname and the
	 * heading is "name1" or "name1.name2". The same heading opens a LaTeX 著作リスト environment, which
	 * is closed in both branches.
	 */
	void printDetailSheet(WorksPage page, WorksPage opage)
	{
		for (int k = 0; k < wa.inspectSheetCells.length; k++) {
			WorksAbs.InspectSheetCell cell = wa.inspectSheetCells[k];
			String name = cell.name1 ;
			if (cell.name2 != null) name = name + "." + cell.name2 ;

			page.htmlPuts("<dl>\n");
			page.print(WorksPage.F_HTML, EdbDoc.createDefinitionTerm(name, EdbDoc.TextWeight.Bold, HTML.Attr.v_id(cell.texname)));
			page.print(fmt_truss, new EdbDoc.Text(name), EdbDoc.RawText.NewLine);
			page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\begin{著作リスト}{"), new EdbDoc.Text(name), new EdbDoc.RawText("}\n"));

			EdbDoc.Container truss_row = EdbDoc.createTableRow();
			EdbCatalogue ca = cell.ca;
			// An empty cell prints "(なし)" in HTML and closes the LaTeX environment. It sends no
			// row to WP or USS.
			if (ca.size() == 0) {
				page.print(WorksPage.F_HTML, EdbDoc.createDefinitionDescription("(なし)"));
				page.htmlPuts("</dl>\n");
				page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\end{著作リスト}\n"));
			} else {
				// The catalogue is turned into an EIDSet for membership tests, and the cell's own
				// table list fixes the order. This lets cells list tuples from the table they were
				// filled from.
				EdbDoc.Content con = createDetailList(page, new EIDSet(ca.eidList()), cell.tableInfo);
				page.print(WorksPage.F_HTML, EdbDoc.createDefinitionDescription().add(con));
				truss_row.add(con) ;
				page.htmlPuts("</dl>\n");
				page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\end{著作リスト}\n"));
				page.print(fmt_truss, truss_row);
			}
		}
	}

	/**
	 * Prints each kind's list under an anchor "tableEID.k" that printSummary links to. The LaTeX
	 * environment is opened and closed for every kind, including empty ones.
	 */
	void printDetail(WorksPage page, WorksPage opage, boolean all)
	{
		for (int k = 0; k < kinds.length; k++) {
			Kind kind = kinds[k];
			String kn = tbl.name;
			if (TextUtility.textIsValid(kind.kname))
				kn = kn + ":" + kind.kname;
			else
				kn = kn + ":" + kind.eid;

			page.htmlPuts("<dl>\n");
			page.print(WorksPage.F_HTML, EdbDoc.createDefinitionTerm(kind.name, EdbDoc.TextWeight.Bold,
				HTML.Attr.v_id(tbl.getTable().eid() + "." + k)));
			page.print(fmt_truss, new EdbDoc.Text(kind.name), EdbDoc.RawText.NewLine);
			page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\begin{著作リスト}{"), new EdbDoc.Text(kind.name), new EdbDoc.RawText("}\n"));

			// Shows the query condition in HTML with each backslash doubled. The regex "\\\\"
			// matches one backslash and the replacement writes two, so a\b becomes a\\b.
			if (wr_works.queried()) {
				page.print(WorksPage.F_HTML,
					EdbDoc.createDefinitionDescription(EdbDoc.TextSize.p70).addText(
					wr_works.getCondition().makeEGCondition().replaceAll("\\\\", "\\\\\\\\")
				));
			}
			EIDSet ca = s_kind[k];
			if (ca.size() == 0) {
				page.print(WorksPage.F_HTML, EdbDoc.createDefinitionDescription("(なし)"));
				page.htmlPuts("</dl>\n");
				page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\end{著作リスト}\n"));
			} else {
				// Unlike printDetailSheet, the list is printed in every format at once. Its parts
				// are already limited to HTML or to WP/USS.
				page.htmlPuts("<dd>\n");
				page.print(createDetailList(page, ca, tbl));
				page.htmlPuts("</dd>\n");
				page.htmlPuts("</dl>\n");
				page.print(fmt_truss, EdbDoc.RawText.NewLine);
				page.print(WorksPage.F_LaTeX, new EdbDoc.RawText("\\end{著作リスト}\n"));
			}
		}
	}

	/**
	 * Kind constructors pass straight to WorkKind. The subclasses' kind tables use the one-name
	 * and two-name forms.
	 */
	public static class Kind extends WorkKind
	{
		public Kind(int id, String n)
		{
			super(id, n);
		}
		public Kind(int id, String k, String n)
		{
			super(id, k, n);
		}
		public Kind(int id, String k, String n, String kn)
		{
			super(id, k, n, kn);
		}
	}

	/**
	 * Returns the broader wr_all result. This can differ from the classified wr_works result
	 * whenever the two conditions differ.
	 */
	public List<EdbEID> getAllEIDList()
	{
		return wr_all.getResultEIDList();
	}

	/**
	 * wr_all backs merge, the latest update date and getAllEIDList; wr_works drives classification
	 * and the detail pages. The constructor creates both.
	 */
	Retriever wr_all;
	Retriever wr_works;

	void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon)
	{
		wr_all.request(tcon_all);
		wr_works.request(tcon);
	}

	/**
	 * The extra condition is added to both conditions; tcon may be null. Because addCondition
	 * changes its argument, callers pass two separate objects. Passing one shared object would add
	 * the condition to it twice.
	 */
	void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon, EdbCondition c)
	{
		tcon_all.addCondition(c);
		if (tcon != null) tcon.addCondition(c);
		requestExec(tcon_all, tcon);
	}

	void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon, EdbCondition[] c)
	{
		tcon_all.addConditions(c);
		if (tcon != null) tcon.addConditions(c);
		requestExec(tcon_all, tcon);
	}

	/**
	 * Skips EIDs already in the catalogue, so a tuple reached through several kinds or calls is
	 * stored once.
	 */
	static void addCatalogue(EdbCatalogue ca, EdbTuple tuple)
	{
		EdbEID eid = tuple.eid();
		if (ca.contains(eid)) return;
		ca.add(eid, tuple);
	}

	/**
	 * The EIDSet form adds without an explicit check and relies on the set itself for duplicates.
	 */
	static void addCatalogue(EIDSet ca, EdbTuple tuple)
	{
		ca.add(tuple.eid());
	}

	/**
	 * Returns the zero-based year slot, counted from the period start, that dt falls in; each slot
	 * ends on its anniversary date, inclusive. Example: with the period starting 2020-04-01,
	 * 2021-03-31 and 2021-04-01 both give 0 and 2021-04-02 gives 1. A date before the period start,
	 * or past the last of YEARs slots, gives -1.
	 */
	static int dateToYth(EdbDate dt)
	{
		if (dt.compareTo(period.getDateFrom()) < 0) return -1;
		for (int y = 0; y < YEARs; y++) {
			EdbDate dateFrom = period.getDateFrom();
			if (dt.compareTo(new EdbDate(dateFrom.year() + (y + 1),
				dateFrom.month(), dateFrom.day())) <= 0) return y;
		}
		return -1;
	}

	/**
	 * Same slots as above, but only the start date of the range decides the slot, so a range
	 * reaching into a later year still counts in the year it begins, and one begun before the
	 * period counts in slot 0.
	 */
	static int dateToYth(EdbDate2 dt)
	{
		EdbDate f = dt.getDateFrom();
				// 開始日で判定する
		for (int y = 0; y < YEARs; y++) {
			EdbDate dateFrom = period.getDateFrom();
			if (f.compareTo(new EdbDate(dateFrom.year() + (y + 1),
				dateFrom.month(), dateFrom.day())) <= 0) return y;
		}
		return -1;
	}

	/**
	 * Articles are filtered by @.date within the period and matched by @.author. This is the only
	 * subclass with Latin counting turned on.
	 */
	static class Article extends Works
	{
		static TableInfo myTbl =
			new TableInfo("著作", "article");

		/**
		 * Order matters: the K_ constants below are positions in this array. The last entry, with
		 * eid 0, collects articles whose kind matches none of the others.
		 */
		static Kind[] myKinds =
		{
			new Kind(  10442, "著書"),
			new Kind(  10443, "学術論文 (審査論文)"),
			new Kind(  60752, "学術論文 (紀要その他)"),
			new Kind(  10444, "学術レター"),
			new Kind(  10445, "総説・解説"),
			new Kind(  10446, "国際会議"),
			new Kind(  20015, "国内講演発表"),
			new Kind(  60746, "作品等"),
			new Kind(  10447, "その他・研究会"),
			new Kind(  60753, "報告書"),
			new Kind(       0, "(未定義)"),
		};

		/**
		 * Passes true for chkLatin, so Latin sets exist and the inspect-sheet mapping in
		 * classifyWork runs.
		 */
		Article(WorksAbs wa) { super(wa, myTbl, myKinds, true); }

		static final int K_BOOK = 0; // 著書
		static final int K_THESIS = 1; // 学術論文 (審査論文)
		static final int K_REVIEW = 4; // 総説・解説
		static final int K_CONFERENCE = 5; // 国際会議

		@Override
		public List<String> getPersonXN()
		{
			return Arrays.asList("@.author");
		}
		@Override
		public List<String> getOrganizationXN()
		{
			return Arrays.asList();
		}

		@Override
		public EdbTableCondition baseCondition(EdbDate2 p){
			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.date", p));
		}

		/**
		 * Builds the base condition twice on purpose. requestExec adds the person condition to
		 * each object, so the two must not be the same instance.
		 */
		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.author", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			EdbArticle article = (EdbArticle)tuple;
			// Every kind whose eid equals the article's kind gets the article. Kinds with no
			// inspect-sheet slot, such as letters or domestic talks, keep idx at -1 and are
			// counted only in s_kind.
			EdbEID kind = article.getKind();
			for (int k = 0; k < kinds.length; k++) {
				if (kind.equals(kinds[k].eid)) {
					addCatalogue(s_kind[k], tuple);

					// The slot offset from WA_Article is: thesis non-Latin 0 or 1, thesis Latin 2
					// or 3 (first author or not); book 4 or 5 and review 6 or 7 (single author or
					// not); conference 8 or 9 when peer reviewed and 10 or 11 when not, first
					// author or not. Example: a peer-reviewed conference paper where the subject
					// is not first author gives 9.
					int idx = -1;
					int yth = -1;
					if (checkLatin) {
						boolean latin = languageIsLatin(tuple, "@.language", "@.title");
						boolean first = article.isFirstAuthor(wa.subject.eid());
						boolean single = article.isSingleAuthor();
						boolean peerreview = article.isPeerReviewed();

						if (k == K_BOOK) idx = single ? 4 : 5;

						if (latin) {
							addCatalogue(s_kind_latin[k], tuple);
							if (k == K_THESIS)
								idx = first ? 2 : 3;
						} else if (k == K_THESIS) {
							idx = first ? 0 : 1;
						}

						if (k == K_REVIEW) idx = single ? 6 : 7;

								// 国際会議
						if (k == K_CONFERENCE) {
							if (peerreview) idx = first ? 8 : 9;
							else idx = first ? 10 : 11;
						}
					}

					if (idx >= 0)
						addCatalogue(wa.inspectSheetCells[WorksAbs.WA_Article + idx].ca, tuple);
					// The year slot comes from the article date. It is used only when a slot was
					// chosen and falls within that cell's per-year catalogues.
					yth = dateToYth(article.getDate());
					if (idx >= 0 && yth >= 0 && yth < wa.inspectSheetCells[WorksAbs.WA_Article + idx].ca_y.length)
						addCatalogue(wa.inspectSheetCells[WorksAbs.WA_Article + idx].ca_y[yth], tuple);
				}
			}
		}
	}

	/**
	 * Patents match the subject as inventor or applicant. The date filter tests the apply,
	 * disclosure and @.date columns, joined by applyLogic mode 2.
	 */
	static class Patent extends Works
	{
		static TableInfo myTbl =
			new TableInfo("特許", "patent");

		static Kind[] myKinds =
		{
			new Kind(  10463, "特許", "特許"),
			new Kind(  10464, "実用新案", "実用新案"),
			new Kind( 373934, "意匠", "意匠"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.inventor", "@.applicant"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable(),
				EdbCondition.applyLogic(edb, 2,
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.apply.date", p),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.disclosure.date", p),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.date", p))
				);
		}

		Patent(WorksAbs wa) { super(wa, myTbl, myKinds, false); }

		static final int K_PATENT = 0; // 特許

		void requestWorks(EdbCondition condition)
		{
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(
				EdbCondition.applyLogic(edb, 2,
					EdbColumnCondition.createCondition(myTbl.getTable(), "@.inventor", p.eid()),
					EdbColumnCondition.createCondition(myTbl.getTable(), "@.applicant", p.eid())
				)
			);
		}

		@Override
		void classifyWork(EdbTuple tuple)
		{
			EdbPatent patent = (EdbPatent)tuple;
			EdbEID eid = tuple.eid();
			// The kind is the first valid EID under @.kind, compared by its integer value with
			// each kind's eid.
			int kind = EdbTC.getFirstValidEID(tuple.seek("@.kind")).get();
			for (int k = 0; k < kinds.length; k++) {
				// The contains check keeps a patent that is returned again from being classified a
				// second time.
				if (kinds[k].eid == kind && !s_kind[k].contains(eid)) {
					addCatalogue(s_kind[k], tuple);

					if (k == K_PATENT) {
						boolean isApplicant = tuple.isReferenced("@.applicant", wa.subject.eid());
						int idx = -1;
						// Only the 特許 kind is mapped. Domestic unacquired patents give 0 or 1,
						// domestic acquired give 2 or 3, and foreign give 4 or 5, adding 1 when
						// the subject is an applicant. Example: a domestic acquired patent where
						// the subject is an applicant gives 3.
						if (patent.isDomestic()) { // 国内
							if (patent.isAcquired()) // 登録
								idx = 2 + (isApplicant ? 1 : 0);
							else
								idx = isApplicant ? 1 : 0;
						} else { // 海外
							idx = 4 + (isApplicant ? 1 : 0);
						}
						if (idx >= 0)
							addCatalogue(wa.inspectSheetCells[WorksAbs.WA_Patent + idx].ca, tuple);

						// The year slot tries the apply date, then the disclosure date, then
						// @.date, and takes the first that lands inside the period's slots.
						int yth = dateToYth(patent.getApplyDate());
						if (yth < 0) yth = dateToYth(patent.getDisclosureDate());
						if (yth < 0) yth = dateToYth(patent.getDate());
						if (idx >= 0 && yth >= 0 && yth < wa.inspectSheetCells[WorksAbs.WA_Patent + idx].ca_y.length)
							addCatalogue(wa.inspectSheetCells[WorksAbs.WA_Patent + idx].ca_y[yth], tuple);
					}
				}
			}
		}
	}

	/**
	 * Prizes are sorted by category into education, research and social contribution. They fill
	 * only s_kind and never the inspect-sheet cells.
	 */
	static class Prize extends Works
	{
		static TableInfo myTbl =
			new TableInfo("賞", "prize");

		static Kind[] myKinds =
		{
			new Kind(EID_CATEGORY_Education, "賞(教育)", "教育"),
			new Kind(EID_CATEGORY_Research, "賞(研究)", "研究"),
			new Kind(EID_CATEGORY_SocialContribution, "賞(社会貢献)", "社会貢献"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.awardee"); } // 被授賞者
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		/**
		 * The period argument is not used, so every prize with the subject as awardee is
		 * requested.
		 */
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) { return new EdbTableCondition(myTbl.getTable()); }

		Prize(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.awardee", p.eid()));
		}

		@Override
		void classifyWork(EdbTuple tuple)
		{
			EdbEID eid = tuple.eid();
			int kind = 0;
			// A category of 0, or any value other than the three listed, falls into the research
			// set at index 1.
			switch (EdbTC.getFirstValidEID(tuple.seek("@.category")).get()) {
				case 0: kind = 1; break; // 賞(研究)
				case EID_CATEGORY_Education: kind = 0; break; // 賞(教育)
				case EID_CATEGORY_Research: kind = 1; break; // 賞(研究)
				case EID_CATEGORY_SocialContribution: kind = 2; break; // 賞(社会貢献)
				default: kind = 1; break; // 賞(研究)
			}
			s_kind[kind].add(eid);
		}
	}

	/**
	 * Social activities match the subject through @.person and are limited by @.post.period
	 * overlapping the period. All of them go into the single kind.
	 */
	static class SocialActivity extends Works
	{
		static TableInfo myTbl =
			new TableInfo("社会活動", "socialactivity");

		static Kind[] myKinds =
		{
			new Kind(       0, "社会活動", "社会活動"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.person"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.post.period", p)
				);
		}

		SocialActivity(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) { 
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.person", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			addCatalogue(s_kind[0], tuple);
		}
	}

	/**
	 * Studies match through @.researcher and have no period filter. All of them go into the single
	 * kind.
	 */
	static class Study extends Works
	{
		static TableInfo myTbl =
			new TableInfo("研究", "study");

		static Kind[] myKinds =
		{
			new Kind(       0, "研究", "研究"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.researcher"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) { return new EdbTableCondition(myTbl.getTable()); }

		Study(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.researcher", p.eid()));
		}

		@Override
		void classifyWork(EdbTuple tuple)
		{
			addCatalogue(s_kind[0], tuple);
		}
	}

	/**
	 * Society activities match through @.person with no period filter, and each goes into the
	 * single kind.
	 */
	static class AcademicSocietyActivity extends Works
	{
		static TableInfo myTbl =
			new TableInfo("学会活動", "academicsocietyactivity");

		static Kind[] myKinds =
		{
			new Kind(       0, "学会活動", "学会活動"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.person"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable());
		}

		AcademicSocietyActivity(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.person", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			addCatalogue(s_kind[0], tuple);
		}
	}

		// 対象とする博士の学位
	static EdbCatalogue ca_doctor_degree = new EdbCatalogue();
	static {
		// These two degree EIDs form the @.degree filter in Thesis.baseCondition. Only theses with
		// one of them are requested.
		ca_doctor_degree.add(10503);
		ca_doctor_degree.add(10504);
	}
	
	/**
	 * Theses match the subject as @.teacher or @.teacher2. They are filtered by @.date and degree,
	 * and each match is also put into the WA_DoctorDegree inspect cell.
	 */
	static class Thesis extends Works
	{
		static TableInfo myTbl =
			new TableInfo("学位論文", "thesis");

		static Kind[] myKinds =
		{
			new Kind(       0, "学位論文", "学位論文"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.teacher", "@.teacher2"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.date", p),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.degree", ca_doctor_degree.eidList())
			);
		}

		Thesis(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbCondition.applyLogic(edb, 2,
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.teacher", p.eid()),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.teacher2", p.eid())
				));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			// The only kind has eid 0, so a thesis is classified only when its first valid @.kind
			// value equals 0.
			int kind = EdbTC.getFirstValidEID(tuple.seek("@.kind")).get();
			for (int k = 0; k < kinds.length; k++) {
				if (kinds[k].eid == kind) {
					addCatalogue(s_kind[k], tuple);
					addCatalogue(wa.inspectSheetCells[WorksAbs.WA_DoctorDegree].ca, tuple);
					// The year slot is taken only when a date datum exists. Without one, the
					// thesis is counted overall but not in any year.
					EdbTC tc = tuple.seek("@.date");
					if (tc != null) {
						EdbDatum datum = tc.getFirstDatum();
						if (datum != null) {
							int yth = dateToYth(datum.getDate());
							if (yth >= 0 && yth < wa.inspectSheetCells[WorksAbs.WA_DoctorDegree].ca_y.length)
								addCatalogue(wa.inspectSheetCells[WorksAbs.WA_DoctorDegree].ca_y[yth], tuple);
						}
					}
				}
			}
		}
	}

	/**
	 * Research activities match through @.researcher and are limited by @.period. They are split
	 * into three inspect-sheet slots by budget type.
	 */
	static class ResearchActivity extends Works
	{
		static TableInfo myTbl =
			new TableInfo("研究活動", "researchactivity");

		static Kind[] myKinds =
		{
			new Kind(       0, "研究活動", "研究活動"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.researcher"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.period", p)
				);
		}

		ResearchActivity(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition)
		{
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.researcher", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			EdbEID eid = tuple.eid();
			// Returns early on an EID already classified, so the inspect-sheet cells never get a
			// duplicate from a repeated result.
			if (s_kind[0].contains(eid)) return;
			addCatalogue(s_kind[0], tuple);
			EdbDatum datum = tuple.getPrimaryDatum("@.budget");
			if (datum == null) return;

					// 予算の種別で振り分ける
			int idx = -1;
			switch (datum.eid().get()) {
				case 62690: idx = 0; break;
				case 74077: idx = 2; break;
				default: idx = 1; break;
			}
			if (idx >= 0) addCatalogue(wa.inspectSheetCells[WorksAbs.WA_ResearchActivity + idx].ca, tuple);

			EdbTC tc = tuple.seek("@.period");
			if (tc == null) return;
			datum = tc.getFirstDatum();
			if (datum == null) return;

			// Uses the range form of dateToYth, so the slot is fixed by the start of the activity
			// period.
			int yth = dateToYth(datum.getDate2());
			if (yth >= 0 && yth < wa.inspectSheetCells[WorksAbs.WA_ResearchActivity + idx].ca_y.length)
				addCatalogue(wa.inspectSheetCells[WorksAbs.WA_ResearchActivity + idx].ca_y[yth], tuple);

		}
	}

	/**
	 * Lectures are picked by entry year and by belonging to a course in Syllabus's list. They
	 * match the subject through @.lecturer.
	 */
	static class Lecture extends Works
	{
		static TableInfo myTbl =
			new TableInfo("授業概要", "lecture");

		static Kind[] myKinds =
		{
			new Kind(       0, "授業概要", "授業概要"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.lecturer"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			// Fiscal year from the period end: an end of 2021-03-31 gives 2020, and an end of
			// 2021-04-30 gives 2021.
			EdbDate t = p.getDateTo();
					// 1〜3月は前年度として扱う
			int year = t.month() <= 3 ? t.year() - 1 : t.year();

			// The course filter is built from Syllabus.myTbl.l_all at the moment of the call. In
			// initialize, Syllabus is prefetched just before Lecture.
			EdbCatalogue syl_ca_all = new EdbCatalogue();
			for (EdbEID e : Syllabus.myTbl.l_all)
				syl_ca_all.add(e);

			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.entryyear", year),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.course", syl_ca_all.eidList())
				);
		}

		Lecture(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.lecturer", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			addCatalogue(s_kind[0], tuple);
		}
	}

	/**
	 * Syllabus entries are limited to the fiscal entry year of the period end and to one fixed
	 * course EID. They match the subject through @.lecturer.
	 */
	static class Syllabus extends Works
	{
		static TableInfo myTbl =
			new TableInfo("教育プログラム", "syllabus");

		static Kind[] myKinds =
		{
			new Kind(       0, "教育プログラム", "教育プログラム"),
		};

		@Override
		public List<String> getPersonXN() { return Arrays.asList("@.lecturer"); }
		@Override
		public List<String> getOrganizationXN() { return Arrays.asList(); }
		@Override
		public EdbTableCondition baseCondition(EdbDate2 p) {
			// Same fiscal-year rule as Lecture, so both tables select the same entry year for a
			// given period.
			EdbDate t = p.getDateTo();
			int year = t.month() <= 3 ? t.year() - 1 : t.year();
			return new EdbTableCondition(myTbl.getTable(),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.entryyear", year),
				EdbColumnCondition.createCondition(myTbl.getTable(), "@.course", new EdbEID(10355))
				);
		}

		Syllabus(WorksAbs wa)
		{
			super(wa, myTbl, myKinds, false);
		}

		@Override
		void requestWorks(EdbCondition condition) {
			EdbTableCondition tcon_all = baseCondition(period);
			EdbTableCondition tcon = baseCondition(period);
			requestExec(tcon_all, tcon, condition);
		}

		@Override
		void requestPerson(EdbPerson p)
		{
			requestWorks(EdbColumnCondition.createCondition(myTbl.getTable(), "@.lecturer", p.eid()));
		}
		
		@Override
		void classifyWork(EdbTuple tuple)
		{
			addCatalogue(s_kind[0], tuple);
		}
	}
}
