/*
 * Gathers a subject's works in eight categories, classifies them and writes them out as HTML, text
 * and LaTeX pages: a summary with detail pages, a research self-inspection sheet and a table of
 * persons. Work is done in two phases, requestWorks then classifyWorks, each guarded by a flag and
 * only acting for PWorks instances; the static variants run either phase over every entry of a
 * catalogue. A group object gets its works by calling mergeWorks once per person. The printing
 * methods then read p_works and the inspectSheetCells counters. They share the static manager and
 * fmt_truss.
 */
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbCatalogue;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;
import jp.ac.tokushima_u.edb.works.WorksRetriever;

abstract public class WorksAbs {
    EDB	edb;
    EdbTuple subject;
    String caption;
    /**
     * Eight categories in a fixed order set by resetWorks; mergeWorks pairs them by index, and
     * printInspectSheet reads indexes 2 (Prize), 3 (AcademicSocietyActivity), 4 (Study) and 7
     * (Lecture).
     */
    Works[] p_works;
    /**
     * printSummaryWorksSub casts every object in this catalogue to PWorks, so it must hold only
     * PWorks entries.
     */
    EdbCatalogue ca_person = new EdbCatalogue();
    /**
     * Shared by all instances and used for page headers and footers, so it must be set before any
     * summary is printed.
     */
    static WorksManager manager;
    WorksPage mainPage;
    /**
     * Combined format (F_WP plus F_USS) used to start and end tables and to write the
     * machine-readable copy of each value.
     */
    static WorksPage.FMT fmt_truss = new WorksPage.FMT(new WorksPage.FMT[]{WorksPage.F_WP, WorksPage.F_USS });
    int numberOfPersons;
    boolean requested = false;
    boolean classified = false;
    AtomicBoolean pageIsCreated = new AtomicBoolean();

    /**
     * subject may be null; caption then stays null and the subject links on the summary pages are
     * skipped.
     */
    WorksAbs(EDB ec, EdbTuple s) {
	edb = ec;
	subject = s;
	if (subject != null)
	    caption = subject.makeCaption(2);
	resetWorks();
    }

    /**
     * Replaces every category with a new empty one and clears both flags, so the next requestWorks
     * and classifyWorks start again from scratch.
     */
    void resetWorks() {
	p_works = new Works[]{ new Works.Article(this), new Works.Patent(this), new Works.Prize(this), new Works.AcademicSocietyActivity(this),
			      new Works.Study(this), new Works.Thesis(this), new Works.ResearchActivity(this), new Works.Lecture(this)};
	requested = false;
	classified = false;
    }

    /**
     * Calling it again does nothing. Only a PWorks asks its categories to fetch works; other
     * instances only set the flag, because they get their works through mergeWorks.
     */
    void requestWorks() {
	if (requested)
	    return;
	if (this instanceof PWorks) {
	    for(int w = 0; w < p_works.length; w++)
		p_works[w].request();
	}
	requested = true;
    }

    /**
     * A null catalogue does nothing; null entries and objects that are not WorksAbs are skipped.
     */
    static void requestWorks(EdbCatalogue ca) {
	if (ca == null)
	    return;

	int size = ca.size();

	for(int i=0; i < size; i++){
	    Object o = ca.getObject(i);
	    if (o == null)
		continue;

	    if (o instanceof WorksAbs){
		WorksAbs wa = (WorksAbs)o;
		wa.requestWorks();
	    }
	}
    }

    /**
     * Classifying needs the works to be requested first, so an unrequested object is reported on
     * stderr and requested here before its categories classify.
     */
    void classifyWorks() {
	if (classified)
	    return;
	if (!requested){
	    System.err.println("Not requested yet!");
	    requestWorks();
	}
	if (this instanceof PWorks) {
	    for(int w = 0; w < p_works.length; w++)
		p_works[w].classify();
	}
	classified = true;
    }

    /**
     * Same walk as the static requestWorks, but runs the classify phase on each WorksAbs entry.
     */
    static void classifyWorks(EdbCatalogue ca) {
	if (ca == null)
	    return;

	int size = ca.size();

	for(int i=0; i < size; i++){
	    Object o = ca.getObject(i);
	    if (o == null)
		continue;

	    if (o instanceof WorksAbs){
		WorksAbs wa = (WorksAbs)o;
		wa.classifyWorks();
	    }
	}
    }

    /**
     * Adds the classified works and sheet items of a person, each EID once.
     */
    void mergeWorks(WorksAbs pw) {
	// Pairs categories by index, which works because resetWorks builds both arrays in the same
	// order.
	for(int w = 0; w < p_works.length; w++)
	    p_works[w].merge(pw.p_works[w]);
	// Only the total catalogue ca of each cell is merged; the per-year catalogues ca_y are not
	// touched here.
	for(int k = 0; k < inspectSheetCells.length; k++)
	    for(EdbEID eid : pw.inspectSheetCells[k].ca.eidList())
		inspectSheetCells[k].ca.add(eid);
    }

    static final int	WA_Article		    =  0;
    static final int	WA_Patent		    = 12;
    static final int	WA_DoctorDegree		    = 18;
    static final int	WA_ResearchActivity	    = 19;

    /**
     * Opens two companion pages, "detail" and "detail-ALL", in the same directory and depth as
     * page, with headers and footers omitted. Each category writes its detail to both pages and
     * its summary row into page. Returns early, writing nothing, if either page fails to open.
     */
    private void printSummaryWorksSub(WorksPage page, UDict dict, boolean all, Works[] works) {
	WorksPage wpage = new WorksPage(edb, page.getDir0(), page.getDepth(), "detail");
	wpage.omitHeader(true);
	wpage.omitFooter(true);
	if (!wpage.open(caption, WorksPage.F_HTML, WorksPage.F_TEXT, WorksPage.F_USS)){
	    return;
	}

	manager.printHTMLHeader(wpage, caption);
	wpage.htmlPuts("\t\t<div class=\"contents\">\n");

	WorksPage opage = new WorksPage(edb, page.getDir0(), page.getDepth(), "detail-ALL");
	opage.omitHeader(true);
	opage.omitFooter(true);
	if (!opage.open(caption, WorksPage.F_HTML, WorksPage.F_TEXT, WorksPage.F_USS)){
	    // The first page is already open, so it is closed before giving up.
	    wpage.close();
	    return;
	}

	manager.printHTMLHeader(opage, caption);
	opage.htmlPuts("\t\t<div class=\"contents\">\n");

	wpage.print(WorksPage.F_HTML, new EdbDoc.Text("期間: "));
	printPeriod(wpage);

	// Links to the subject appear only when there is one; the newline separates them from the
	// period on the detail page.
	if (subject != null) {
	    wpage.print(WorksPage.F_HTML, EdbDoc.RawText.NewLine);
	    wpage.print(WorksPage.F_HTML, wpage.createLinkToEdbClient(subject, 1));
	    wpage.print(WorksPage.F_HTML, wpage.createLinkToEDB(subject, 1));

	    opage.print(WorksPage.F_HTML, opage.createLinkToEdbClient(subject, 1));
	    opage.print(WorksPage.F_HTML, opage.createLinkToEDB(subject, 1));
	}

	wpage.print(WorksPage.F_HTML, HTML.HorizontalRule);

	// Cleared before every person EID is registered, so entries from an earlier page do not carry
	// over; the cast assumes ca_person holds only PWorks.
	wpage.clearEOI(WorksPage.F_UALL);
	int psize = ca_person.size();
	for(int i=0; i<psize; i++) {
	    PWorks pw = (PWorks)ca_person.getObject(i);
	    wpage.addEOI(WorksPage.F_UALL, pw.eid);
	}

	// The detail sheet is printed once, by the first category (Article), before the per-category
	// sections.
	works[0].printDetailSheet(wpage, opage);

	wpage.print(WorksPage.F_HTML, HTML.HorizontalRule);

	// Sections appear in p_works order; for each category, the detail goes to both companion pages
	// and the summary row to the main page.
	for(int w = 0; w < works.length; w++) {
	    works[w].printDetail(wpage, opage, all);
	    works[w].printSummary(page, wpage, dict, all);
	}

	// Cleared again so later output on this page is not marked with these persons.
	wpage.clearEOI(WorksPage.F_UALL);
	wpage.htmlPuts("\t\t</div>\n");
	manager.printHTMLFooter(wpage);
	wpage.close();

	opage.htmlPuts("\t\t</div>\n");
	manager.printHTMLFooter(opage);
	opage.close();
    }

    /**
     * An organization or a group sums the works merged from its persons by mergeWorks.
     */
    void printSummaryWorks(WorksPage page, UDict dict, boolean all) {
	// The raw table tag is for HTML; tableStart opens the same table in the fmt_truss formats.
	page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\">\n");
	page.tableStart(fmt_truss, "集計", 0, 30);

	printSummaryWorksSub(page, dict, all, p_works);

	page.htmlPuts("</table>");
	page.tableEnd(fmt_truss);
    }



    /**
     * One counted row of the inspection sheet. ca holds the EIDs counted over the whole period and
     * ca_y those of each target year. rows is the rowspan of the name1 header: 2 spans this row
     * and the next, 0 means the previous row's span covers it, and 1 is a single row.
     */
    static class InspectSheetCell {
      EdbCatalogue ca = new EdbCatalogue();
      /**
       * Every slot is filled in the constructor, so ca_y entries are not null after construction.
       */
      EdbCatalogue[] ca_y = new EdbCatalogue[EdbInspect.TARGET_YEARs];
      WorksRetriever.TableInfo tableInfo;
      int rows = 1;
      String name1;
      String name2;
      String texname;
      String unit;
      InspectSheetCell(WorksRetriever.TableInfo ti, int r, String n1, String n2, String tn, String u) {
	  tableInfo = ti;
	  rows = r;
	  name1 = n1;
	  name2 = n2;
	  texname = tn;
	  unit = u;
	  for(int y = 0; y < EdbInspect.TARGET_YEARs; y++)
	     ca_y[y] = new EdbCatalogue();
      }

      /**
       * Builds the HTML cells and a LaTeX definition for total n. For example, n = 3, texname
       * "著書:単著" and unit "冊" give a bold 3 linked to "detail.html#著書:単著" followed by the unit, and
       * the LaTeX line \定義{著書:単著}{3}. A total of 0 is shown without a link.
       */
      EdbDoc.Container create(WorksPage page, int n) {
	  EdbDoc.Container html_container = new EdbDoc.Container();
	  EdbDoc.Container latex_container = new EdbDoc.Container();
	  // rows == 0: the header cell is spanned from the preceding row
	  if (rows > 0)
	     html_container.add(EdbDoc.createCell(rows,1, name1, EdbDoc.CellType.Header).bgc(WorksPage.GRAY));
	  // Without a sub-name, an empty cell still fills the second column so the year columns stay
	  // aligned.
	  if (name2 != null)
	     html_container.add(EdbDoc.createCell(name2, EdbDoc.TextAlign.Left).bgc(WorksPage.LightGRAY));
	  else
	     html_container.add(EdbDoc.createCell(EdbDoc.TextAlign.Right));

	  for(int y = 0; y < EdbInspect.TARGET_YEARs; y++){
	      EdbDoc.Container cell = EdbDoc.createCell(EdbDoc.TextAlign.Right);
	      // An empty year shows a non-breaking space instead of 0.
	      if (ca_y[y] != null && ca_y[y].size() > 0)
		  cell.add(new EdbDoc.IntegerText(ca_y[y].size()).add(EdbDoc.TextWeight.Bold), EdbDoc.Text.Space);
	      else
		  cell.add(HTML.RawText.NBSpace);
	      html_container.add(cell);
	  }
	  EdbDoc.Container cell = EdbDoc.createCell(EdbDoc.TextAlign.Right);
	  if (n != 0)
	      cell.add(new EdbDoc.IntegerText(n).linkTo("detail.html#" + texname, HTML.Attr.v_target("detail"), EdbDoc.TextWeight.Bold), EdbDoc.Text.Space);
	  else
	      cell.add(new EdbDoc.IntegerText(n).add(EdbDoc.TextWeight.Bold), EdbDoc.Text.Space);
	  cell.add(new EdbDoc.Text(unit).add(EdbDoc.TextSize.p90));

	  html_container.add(cell);

	  latex_container.add(new EdbDoc.RawText("\\定義{"), new EdbDoc.Text(texname), new EdbDoc.RawText("}{" + n + "}\n"));

	  // limitFMT keeps the HTML cells out of the LaTeX output and the reverse.
	  return new EdbDoc.Container(page.limitFMT(WorksPage.F_HTML, html_container), page.limitFMT(WorksPage.F_LaTeX, latex_container));
      }
    }

    /**
     * Row order here sets both the sheet rows and the per-cell columns of printPersonList, whose
     * hard-coded two-row HTML header assumes this exact order. There are 22 cells: 12 article, 6
     * patent, 1 thesis and 3 research activity.
     */
    InspectSheetCell[] inspectSheetCells = {
	new InspectSheetCell(Works.Article.myTbl,  2, "研究論文 (和文)", "第1著者",	 "研究論文和文:FA", "編"),
	new InspectSheetCell(Works.Article.myTbl,  0, "研究論文 (和文)", "第1著者以外", "研究論文和文:ETC", "編"),
	new InspectSheetCell(Works.Article.myTbl,  2, "研究論文 (欧文)", "第1著者",	 "研究論文欧文:FA", "編"),
	new InspectSheetCell(Works.Article.myTbl,  0, "研究論文 (欧文)", "第1著者以外", "研究論文欧文:ETC", "編"),
	new InspectSheetCell(Works.Article.myTbl,  2, "著書",		"単著",		 "著書:単著", "冊"),
	new InspectSheetCell(Works.Article.myTbl,  0, "著書",		"共著",		 "著書:共著", "冊"),
	new InspectSheetCell(Works.Article.myTbl,  2, "総説・解説",	"単著",		 "総説解説:単著", "編"),
	new InspectSheetCell(Works.Article.myTbl,  0, "総説・解説",	"共著",		 "総説解説:共著", "編"),
	new InspectSheetCell(Works.Article.myTbl,  2, "国際学会論文 (Proceedings)",	"第1著者",	 "国際学会論文:FA", "編"),
	new InspectSheetCell(Works.Article.myTbl,  0, "国際学会論文 (Proceedings)",	"第1著者以外", "国際学会論文:ETC", "編"),
	new InspectSheetCell(Works.Article.myTbl,  2, "国際学会発表",		"第1著者",	 "国際学会発表:FA", "編"),
	new InspectSheetCell(Works.Article.myTbl,  0, "国際学会発表",		"第1著者以外", "国際学会発表:ETC", "編"),

	new InspectSheetCell(Works.Patent.myTbl,   2, "特許出願中 (国内)",		"発明人 (出願の場合には0とする)", "特許出願中国内:発明人", "件"),
	new InspectSheetCell(Works.Patent.myTbl,   0, "特許出願中 (国内)",		"出願人", "特許出願中国内:出願人", "件"),
	new InspectSheetCell(Works.Patent.myTbl,   2, "特許取得 (国内)",		"発明人 (出願の場合には0とする)", "特許取得国内:発明人", "件"),
	new InspectSheetCell(Works.Patent.myTbl,   0, "特許取得 (国内)",		"出願人", "特許取得国内:出願人", "件"),
	new InspectSheetCell(Works.Patent.myTbl,   2, "特許出願・取得 (外国)",	"発明人 (出願の場合には0とする)", "特許出願取得外国:発明人", "件"),
	new InspectSheetCell(Works.Patent.myTbl,   0, "特許取得 (外国)",		"出願人", "特許出願取得外国:出願人", "件"),

	new InspectSheetCell(Works.Thesis.myTbl,   1, "後期課程の指導学生数", null, "後期課程の指導学生数", "人"),

	new InspectSheetCell(Works.ResearchActivity.myTbl,  1, "科学研究費", null, "科学研究費", "件"),
	new InspectSheetCell(Works.ResearchActivity.myTbl,  1, "受託研究費", null, "受託研究費", "件"),
	new InspectSheetCell(Works.ResearchActivity.myTbl,  1, "奨学寄付金", null, "奨学寄附金", "件"),
    };

    /**
     * Writes each EID as a "○" bullet followed by its page content; a line break goes before every
     * entry except the first. The same content object is added to both formats. An empty list
     * shows "(なし)" in HTML only, so the LaTeX value is empty.
     */
    EdbDoc.Content createInspectSheetCatalogue(WorksPage page, List<EdbEID> l_eids) {
	EdbDoc.Container html_container = new EdbDoc.Container();
	EdbDoc.Container latex_container = new EdbDoc.Container();
	if (!l_eids.isEmpty()){
	    boolean printed = false;
	    for(EdbEID eid: l_eids) {
		html_container.add(printed ? HTML.Text.NewLine : null, new EdbDoc.Text("○"));
		EdbDoc.Content con = page.createContent(eid);
		html_container.add(con);
		latex_container.add(con);
		html_container.add(EdbDoc.RawText.NewLine);
		printed = true;
	    }
	}
	else {
	    html_container.add(new EdbDoc.Text("(なし)"));
	}
	return new EdbDoc.Container(page.limitFMT(WorksPage.F_HTML, html_container), page.limitFMT(WorksPage.F_LaTeX, latex_container));
    }

    /**
     * Writes tuple captions only; EIDs with no tuple are skipped. printed is set only after a
     * tuple is found, so a skipped first EID does not leave a leading separator. HTML entries are
     * split by line breaks and LaTeX entries by ", ".
     */
    EdbDoc.Content createInspectSheetCatalogue2(WorksPage page, List<EdbEID> l_eids) {
	EdbDoc.Container html_container = new EdbDoc.Container();
	EdbDoc.Container latex_container = new EdbDoc.Container();
	if (!l_eids.isEmpty()){
	    boolean printed = false;
	    for(EdbEID eid: l_eids) {
		EdbTuple tuple = edb.getTuple(eid);
		if (tuple == null)
		    continue;
		html_container.add(printed ? EdbDoc.Text.NewLine : EdbDoc.Text.Blank, new EdbDoc.Text(tuple.makeCaption()));
		latex_container.add(new EdbDoc.RawText(printed ? ", " : ""), new EdbDoc.Text(tuple.makeCaption()));
		printed = true;
	    }
	}
	else {
	    html_container.add(new EdbDoc.Text("(なし)"));
	}
	return new EdbDoc.Container(page.limitFMT(WorksPage.F_HTML, html_container), page.limitFMT(WorksPage.F_LaTeX, latex_container));
    }

    /**
     * subject is cast to EdbPerson and mapped for every instance, but output is written only for a
     * PWorks. Each item goes out twice: as an HTML table row and as a LaTeX \定義{key}{value} line
     * inside the sheet environment.
     */
    void printInspectSheet(WorksPage page, UDict dict, boolean all) {

	EdbPerson person = (EdbPerson)subject;
	person.mapping();

	if (this instanceof PWorks){

	    page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\">\n");
	    page.tableStart(fmt_truss, "研究自己点検・評価シート", 0, 30);


	    // The title block spans 4 + TARGET_YEARs columns, which equals the width of each later
	    // row: a 2-column label plus a value spanning 2 + TARGET_YEARs.
	    page.print(WorksPage.F_HTML, EdbDoc.createCell(1,4+EdbInspect.TARGET_YEARs, EdbDoc.createTable(HTML.Attr.Width_p100, new HTML.Attr("cellpadding", "0"), HTML.Style.Border_none).
						      add(EdbDoc.createTableRow().add(EdbDoc.createCell("(作成日) " + edb.getPresentDate().toADString(), EdbDoc.CellType.Header, EdbDoc.TextAlign.Right, new HTML.Style("border-width", "0px"))),
							  EdbDoc.createTableRow().add(EdbDoc.createCell("研究自己点検・評価シート", EdbDoc.CellType.Header, EdbDoc.TextSize.p200, new HTML.Style("border-width", "0px"))),
							  EdbDoc.createTableRow().add(EdbDoc.createCell(EdbDoc.TextAlign.Right, new HTML.Style("border-width", "0px")).add(
								  new EdbDoc.Text("["),
								  new EdbDoc.Text("データ抽出方法").linkTo("../../template.html\" target=\"inspect-sheet-template"),
								  new EdbDoc.Text("]")))))
			      .enclosedBy(EdbDoc.CT.TableRow).bgc(WorksPage.GRAY));
	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\begin{研究自己点検・評価シート}\n") );

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{作成日}{"), new EdbDoc.Text(edb.getPresentDate().toADString()), new EdbDoc.RawText("}\n") );

	    // The widths add up to the same total: a 2-column label, 1 column for the name and 1 +
	    // TARGET_YEARs for the birth-month label.
	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2, "ふりがな", EdbDoc.CellType.Header, EdbDoc.TextSize.p90, HTML.Attr.v_width("30%")).bgc(WorksPage.GRAY),
		EdbDoc.createCell(person.getNamePronounce(), EdbDoc.TextAlign.Center, EdbDoc.TextSize.p90, HTML.Attr.v_width("40%")),
		EdbDoc.createCell(1,1+EdbInspect.TARGET_YEARs, "生年月", EdbDoc.CellType.Header, HTML.Attr.v_width("30%")).bgc(WorksPage.GRAY)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{ふりがな}{"), new EdbDoc.Text(person.getNamePronounce()), new EdbDoc.RawText("}\n") );

	    EdbDate bd = person.getBirthday();
	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2, "氏名", EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		EdbDoc.createCell(person.getNameJapanese(), EdbDoc.TextAlign.Center, EdbDoc.TextSize.p120, EdbDoc.TextWeight.Bold),
		EdbDoc.createCell(1,1+EdbInspect.TARGET_YEARs, (bd != null ? bd.toADYMString() : "(不明)"), EdbDoc.TextAlign.Center)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{氏名}{"), new EdbDoc.Text(person.getNameJapanese()), new EdbDoc.RawText("}\n") );

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{生年月日}{"), new EdbDoc.Text(bd != null ? bd.toADYMString() : "(不明)"), new EdbDoc.RawText("}\n") );

	    boolean printed = false;

	    EdbDoc.Container row = EdbDoc.createTableRow();
	    row.add(EdbDoc.createCell(1,2,	 "所属等", EdbDoc.CellType.Header).bgc(WorksPage.GRAY));

	    // The LaTeX macro is opened before the loop and closed after it, so every affiliation
	    // caption falls inside a single value.
	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{所属}{"));

	    EdbDoc.Container cell = EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs);
	    // Only current affiliations are listed, split by line breaks in HTML and ", " in LaTeX.
	    for(EdbDatum datum: person.iterable("@.affiliation")) {
		if (!datum.atPresent())
		    continue;
		cell.add(printed ? EdbDoc.Text.NewLine : EdbDoc.Text.Blank, new EdbDoc.Text(datum.makeCaption(8)));

		page.print(WorksPage.F_LaTeX,
				 new EdbDoc.RawText(printed ? ", " : ""), new EdbDoc.Text(datum.makeCaption(8)));

		printed = true;
	    }
	    row.add(cell);
	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("}\n") );
	    page.print(WorksPage.F_HTML, row);

	    // Index 7 is the Lecture category, listed by caption only.
	    EdbDoc.Content con = createInspectSheetCatalogue2(page, p_works[7].getAllEIDList());
	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2,	"大学院博士後期課程担当授業科目",		EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs, con)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{大学院博士後期課程担当授業科目}{"), con, new EdbDoc.RawText("}\n") );

	    EdbDoc.Container row1 = EdbDoc.createTableRow();
	    row1.add(EdbDoc.createCell(1,2,	 "最終卒業学校・学部・学科（卒業年月）", EdbDoc.CellType.Header).bgc(WorksPage.GRAY));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{卒業学校}{") );

	    EdbDoc.Container cell1 = EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs);
	    // Each current school caption is followed by its first date, if it has one. For example,
	    // year 1990 and month 4 give "(1990年4月)". Entries are not separated from each other.
	    for(EdbDatum datum: person.iterable("@.almamater")) {
		if (!datum.atPresent())
		    continue;
		cell1.add(new EdbDoc.Text(datum.makeCaption(8)));
		page.print(WorksPage.F_LaTeX,
				 new EdbDoc.Text(datum.makeCaption(8)));
		EdbDatum dd = EdbTC.getFirstDatum(datum.seek("@.date"));
		EdbDate date;
		if (dd != null && (date = dd.getDate()) != null){
		    cell1.add(new EdbDoc.Text("(" + date.year() + "年" + date.month() + "月)"));
		    page.print(WorksPage.F_LaTeX,
				     new EdbDoc.RawText("("), new EdbDoc.Text(date.year() + "年" + date.month() + "月"), new EdbDoc.RawText(")") );
		}
	    }
	    row1.add(cell1);
	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("}\n") );
	    page.print(WorksPage.F_HTML, row1);

	    EdbDoc.Container row2 = EdbDoc.createTableRow();
	    row2.add(EdbDoc.createCell(1,2,	 "修了大学院・研究科・専攻課程（修了年月）", EdbDoc.CellType.Header).bgc(WorksPage.GRAY));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{修了大学院}{") );

	    EdbDoc.Container cell2 = EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs);
	    printed = false;
	    // Graduate-school entries are read from @.almamater3 first; printed records whether any
	    // were found.
	    for(EdbDatum datum: person.iterable("@.almamater3")) {
		if (!datum.atPresent())
		    continue;
		cell2.add(new EdbDoc.Text(datum.makeCaption(8)));
		page.print(WorksPage.F_LaTeX,
				 new EdbDoc.Text(datum.makeCaption(8)));
		EdbDatum dd = EdbTC.getFirstDatum(datum.seek("@.date"));
		EdbDate date;
		if (dd != null && (date = dd.getDate()) != null){
		    cell2.add(new EdbDoc.Text("(" + date.year() + "年" + date.month() + "月)"));
		    page.print(WorksPage.F_LaTeX,
				     new EdbDoc.RawText("("), new EdbDoc.Text(date.year() + "年" + date.month() + "月"), new EdbDoc.RawText(")") );
		}
		printed = true;
	    }
	    // Only when @.almamater3 gives no current entry does the row fall back to @.almamater2.
	    if (!printed){
		for(EdbDatum datum: person.iterable("@.almamater2")) {
		    if (!datum.atPresent())
			continue;
		    cell2.add(new EdbDoc.Text(datum.makeCaption(8)));
		    page.print(WorksPage.F_LaTeX,
				     new EdbDoc.Text(datum.makeCaption(8)));
		    EdbDatum dd = EdbTC.getFirstDatum(datum.seek("@.date"));
		    EdbDate date;
		    if (dd != null && (date = dd.getDate()) != null){
			cell2.add(new EdbDoc.Text("(" + date.year() + "年" + date.month() + "月)"));
			page.print(WorksPage.F_LaTeX,
					 new EdbDoc.RawText("("), new EdbDoc.Text(date.year() + "年" + date.month() + "月"), new EdbDoc.RawText(")") );
		    }
		    printed = true;
		}
	    }
	    row2.add(cell2);
	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("}\n") );
	    page.print(WorksPage.F_HTML, row2);

	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2,  "学位・称号",		EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs, person.getDegreeString() + "・" + person.getOfficialNameOfDegreeString(), EdbDoc.TextAlign.Center)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{学位称号}{"), new EdbDoc.Text(person.getDegreeString() + "・" + person.getOfficialNameOfDegreeString()), new EdbDoc.RawText("}\n") );


	     // Index 2 is Prize, listed as bullets with full content.
	     EdbDoc.Content con1 = createInspectSheetCatalogue(page, p_works[2].getAllEIDList());
	     page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		 EdbDoc.createCell(1,2,	  "受賞（年月）",	EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		 EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs, con1)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{受賞}{"), con1, new EdbDoc.RawText("}\n") );

	    // Index 3 is AcademicSocietyActivity.
	    EdbDoc.Content con2 = createInspectSheetCatalogue(page, p_works[3].getAllEIDList());
	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2,	  "所属学会（役職）",	EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs, con2)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{所属学会}{"), con2, new EdbDoc.RawText("}\n") );

	    // Index 4 is Study.
	    EdbDoc.Content con3 = createInspectSheetCatalogue(page, p_works[4].getAllEIDList());
	    page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(
		EdbDoc.createCell(1,2,	 "専門分野",		EdbDoc.CellType.Header).bgc(WorksPage.GRAY),
		EdbDoc.createCell(1,2+EdbInspect.TARGET_YEARs, con3)));

	    page.print(WorksPage.F_LaTeX,
			     new EdbDoc.RawText("\\定義{専門分野}{"), con3, new EdbDoc.RawText("}\n") );
	    
	    EdbDoc.Container row3 = EdbDoc.createTableRow();
	    // A rowspan of 23 covers this heading row plus the 22 rows of inspectSheetCells; it must
	    // change if cells are added or removed.
	    row3.add(EdbDoc.createCell(23,1,	 "過\n去\n5\n年\n間\n業\n績").bgc(WorksPage.GRAY));
	    row3.add(EdbDoc.createCell(1,2,	 "").bgc(WorksPage.GRAY));

	    // circled digits (①, ②, ...) as year headers
	    for(int y=0; y<EdbInspect.TARGET_YEARs; y++){
		// Adding y to '①' walks consecutive code points, which stay circled digits only through ⑳,
		// so this holds for TARGET_YEARs up to 20.
		row3.add(EdbDoc.createCell("" + (char)('①'+y)).bgc(WorksPage.LightGRAY));
	    }
	    row3.add(EdbDoc.createCell("合計"		).bgc(WorksPage.GRAY));
	    page.print(WorksPage.F_HTML, row3.enclosedBy(EdbDoc.CT.TableHead));

	    // Each row's total is the size of its whole-period catalogue.
	    for(int i=0; i<inspectSheetCells.length; i++){
		EdbDoc.Content con4 = inspectSheetCells[i].create(page, inspectSheetCells[i].ca.size());
		page.print(WorksPage.F_HTML, EdbDoc.createTableRow().add(con4));

		page.print(WorksPage.F_LaTeX, con4 );
	    }


	    page.tableEnd(fmt_truss);
	    page.htmlPuts("</table>");


	    page.print(WorksPage.F_LaTeX,
				 new EdbDoc.RawText("\\end{研究自己点検・評価シート}\n") );

	}

    }

    /**
     * Returns null for anything other than a PWorks. Otherwise, for each inspection cell, it gives
     * a bold total followed by the per-year counts.
     */
    EdbDoc.Content createInspectHValue(WorksPage page) {

	EdbPerson person = (EdbPerson)subject;

	if (!(this instanceof PWorks)){
	    return null;
	}

	EdbDoc.Container container = new EdbDoc.Container();
	
	for(int i=0; i<inspectSheetCells.length; i++){
	    EdbDoc.Container cell = EdbDoc.createCell(new EdbDoc.IntegerText(inspectSheetCells[i].ca.size()), EdbDoc.TextAlign.Right, EdbDoc.TextWeight.Bold);
	    container.add(cell);
	    // With a single target year, only the total is written. With more, the per-year cells are
	    // limited to the fmt_truss formats.
	    if (EdbInspect.TARGET_YEARs > 1){
		EdbDoc.Container cells = new EdbDoc.Container();
		for(int y = 0; y < EdbInspect.TARGET_YEARs; y++)
		    cells.add(EdbDoc.createCell("" + inspectSheetCells[i].ca_y[y].size()));
		container.add(page.limitFMT(fmt_truss, cells));
	    }
	}

	return container;
    }

    /**
     * The period is clamped for display: a start month below 1 becomes 1, and an end month above
     * 12 becomes 12. The start day is shown only if above 0, and the end day only if 31 or less.
     * For example, a start of year 2015, month 0, day 0 prints "2015.1". The fmt_truss copy prints
     * the raw intValue of both ends.
     */
    void printPeriod(WorksPage page) {
	int y = EdbInspect.dateFrom.year();
	int m = EdbInspect.dateFrom.month(); m = (m < 1 ? 1 : m);
	int d = EdbInspect.dateFrom.day();
	page.print(WorksPage.F_HTML, new EdbDoc.Text(y + "." + m));
	if (d > 0)
	    page.print(WorksPage.F_HTML, new EdbDoc.Text("." + d));
	page.htmlPuts("〜");
	y = EdbInspect.dateTo.year();
	m = EdbInspect.dateTo.month(); m = (m > 12 ? 12 : m);
	d = EdbInspect.dateTo.day();
	page.print(WorksPage.F_HTML, new EdbDoc.Text(y + "." + m));
	if (d <= 31)
	    page.print(WorksPage.F_HTML, new EdbDoc.Text("." + d));

	page.print(fmt_truss, new EdbDoc.Text(EdbInspect.dateFrom.intValue() + "-" + EdbInspect.dateTo.intValue()));
    }
    
    /**
     * A null date prints nothing, and a day of 0 or less is left off.
     */
    void printDate(WorksPage page, EdbDate d) {
	if (d == null)
	   return;

	page.print(WorksPage.F_HTML, new EdbDoc.Text(d.year() + "." + d.month()));
	int day = d.day();
	if (day > 0)
	    page.print(WorksPage.F_HTML, new EdbDoc.Text("." + day));
	page.print(fmt_truss, new EdbDoc.Text(d.toString()));
    }

    /**
     * Writes a two-row HTML header and, for fmt_truss, a flat one-row header with an EID column
     * and one column per cell and target year. Each person then writes its own row. The gender
     * column appears in both headers only in the special edition.
     */
    protected void printPersonList(WorksPage page,EdbCatalogue ca){
	page.print(WorksPage.F_HTML, EdbDoc.createHeading(2, "教員", HTML.Attr.v_id("teacher")));
	page.htmlPuts("\t\t<div class=\"contents\">\n");
	// An empty catalogue leaves just the heading and an empty contents div.
	if (ca.size() > 0) {

	    page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"4\">\n");
	    page.tableStart(fmt_truss, "教員", 0, 30);
	    page.print(WorksPage.F_HTML, EdbDoc.createTableHead().add(
		       EdbDoc.createTableRow().bgc(WorksPage.GRAY).add(
			   EdbDoc.createCell(2,1, "氏名"),
			   (EdbInspect.specialEdition ? EdbDoc.createCell(2,1, "性別") : null),
			   EdbDoc.createCell(2,1, "肩書"),
			   EdbDoc.createCell(2,1, "学位"),
			   EdbDoc.createCell(1,2, "研究\n論文\n(和文)"	      ),
			   EdbDoc.createCell(1,2, "研究\n論文\n(欧文)"	      ),
			   EdbDoc.createCell(1,2, "著書"		      ),
			   EdbDoc.createCell(1,2, "総説\n・\n解説"	      ),
			   EdbDoc.createCell(1,2, "国際\n学会\n論文\n(Proc.)" ),
			   EdbDoc.createCell(1,2, "国際\n学会\n発表"	      ),
			   EdbDoc.createCell(1,2, "特許\n出願中\n(国内)"   ),
			   EdbDoc.createCell(1,2, "特許\n取得\n(国内)"	      ),
			   EdbDoc.createCell(1,2, "特許\n出願\n・\n取得\n(外国)"),
			   EdbDoc.createCell(2,1, "後\n期\n課\n程\n指\n導"),
			   EdbDoc.createCell(2,1, "科\n学\n研\n究\n費"),
			   EdbDoc.createCell(2,1, "受\n託\n研\n究\n費"),
			   EdbDoc.createCell(2,1, "奨\n学\n寄\n付\n金"),
			   EdbDoc.createCell(2,1, "最終\n更新")),
		       EdbDoc.createTableRow().bgc(WorksPage.GRAY).add(
			   EdbDoc.createCell("第\n1\n著\n者"), EdbDoc.createCell("そ\nの\n他"),
			   EdbDoc.createCell("第\n1\n著\n者"), EdbDoc.createCell("そ\nの\n他"),
			   EdbDoc.createCell("単\n著"), EdbDoc.createCell("共\n著"),
			   EdbDoc.createCell("単\n著"), EdbDoc.createCell("共\n著"),
			   EdbDoc.createCell("第\n1\n著\n者"), EdbDoc.createCell("そ\nの\n他"),
			   EdbDoc.createCell("第\n1\n著\n者"), EdbDoc.createCell("そ\nの\n他"),
			   EdbDoc.createCell("発\n明\n人"), EdbDoc.createCell("出\n願\n人"),
			   EdbDoc.createCell("発\n明\n人"), EdbDoc.createCell("出\n願\n人"),
			   EdbDoc.createCell("発\n明\n人"), EdbDoc.createCell("出\n願\n人") )
		       ));

	    EdbDoc.Container row = EdbDoc.createTableRow();
	    row.add(EdbDoc.createCell("EID"	      ));
	    row.add(EdbDoc.createCell("氏名"	      ));
	    if ( EdbInspect.specialEdition)
		row.add(EdbDoc.createCell("性別")	      );
	    row.add(EdbDoc.createCell("肩書"	      ));
	    row.add(EdbDoc.createCell("学位"	      ));

	    for(int i=0; i<inspectSheetCells.length; i++){
		InspectSheetCell cell = inspectSheetCells[i];
		String name = cell.name1;
		if (cell.name2 != null)
		    name = name + ":" + cell.name2;
		row.add(EdbDoc.createCell(name));
		// Year columns are labelled by calendar year in the special edition and by 1-based index
		// otherwise. For example, a start year of 2016 with y = 2 gives ":(2018)" versus ":(3)".
		if (EdbInspect.TARGET_YEARs > 1){
		    for(int y = 0; y < EdbInspect.TARGET_YEARs; y++){
			if (EdbInspect.specialEdition)
			    row.add(EdbDoc.createCell(name + ":(" + (EdbInspect.dateFrom.year() + y) + ")"));
			else 
			    row.add(EdbDoc.createCell(name + ":(" + (y + 1) + ")"));
		    }
		}
	    }

	    row.add(EdbDoc.createCell("最終更新"      ));
	    page.print(fmt_truss, row);

	    // Rows follow the order of Works.tbl_person.l_all, not the catalogue order, and skip
	    // anyone not in ca; each person prints its own row through printDetail.
	    for(EdbEID peid: Works.tbl_person.l_all){
		PWorks person = (PWorks)ca.lookup(peid);
		if (person == null)
		    continue;
		person.printDetail(page, this);
	    }

	    page.tableEnd(fmt_truss);
	    page.htmlPuts("</table>\n");


	}
	page.htmlPuts("\t\t</div>\n");
    }

}

/**
 * Local Variables:
 * mode: java
 * c-basic-offset: 4
 * indent-tabs-mode: t
 * tab-width: 8
 * End:
 */
