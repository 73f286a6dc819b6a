/*
 * Holds one person's works summary. The constructor records the EID. In the special edition with a
 * repository, it also looks up sex text by following the person's personnel numbers to Person form
 * records, falling back to the person's sex EID in EDB. createPWorks caches instances by EID.
 * evaluate writes the person's own page once. printDetail writes this person's row into another
 * page in HTML and truss formats.
 */
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.logistics.pa.PersonnelBook;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFContent;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UString;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class PWorks extends WorksAbs {
	/**
	 * Stays EdbEID.NULL only until the constructor sets it from the person.
	 */
	EdbEID eid=EdbEID.NULL;
	/**
	 * Set only in the special edition; it may stay null, giving an empty cell.
	 */
	String sexString;
	private static Map<String,PWorks> hm_pworks=new HashMap<String,PWorks>();
	PWorks(EDB ec,EdbPerson p) {
		super(ec,p);
		eid=p.eid();
		if(EdbInspect.specialEdition && EdbInspect.repository!=null) {
			try {
				UTLF u=EdbInspect.repository.retrieve(p.createFormedUTLFId());
				loop:
				if(u!=null) {
					UDict dict=u.getContentDict();
					for(UString o:dict.getNodeObjectList(UString.class,new UPath("@.personnelnumber"))) {
						// Strips a leading "utlf:" so that, for example, "utlf:X" becomes the id
						// "utlf:Form=Person/X".
						String pid=o.getText().replaceAll("^utlf:","");
						u=EdbInspect.repository.retrieve(new UTLFId("utlf:Form=Person/"+pid));
						if(u==null) continue;
						UDict pdict=u.getContentDict();
						for(UString oo:pdict.getNodeObjectList(UString.class,PersonnelBook.Path_Sex)) {
							sexString=oo.getText();
							// break loop leaves both for loops at once, keeping the first valid
							// sex text found.
							if(TextUtility.textIsValid(sexString)) break loop;
						}
					}
				}
			} catch (IOException ex) {
				System.err.println(ex);
			} catch (UTLFException ex) {
				System.err.println(ex);
			}
			// The fallback runs only when the repository gave no valid text; sex EIDs other than
			// the two listed leave sexString unset.
			if(!TextUtility.textIsValid(sexString)) {
				EdbEID sex=p.getSex();
				if(sex.equals(10042)) sexString="男性";
				if(sex.equals(10043)) sexString="女性";
			}
		}
	}
	/**
	 * The cache is checked before the person is fetched; keys use the same "EID=" format as OWorks
	 * but in a separate map.
	 */
	static PWorks createPWorks(EDB edb,EdbEID eid) {
		if(manager.isOmitted(eid)) return null;
		String key="EID="+eid;
		PWorks pw=hm_pworks.get(key);
		if(pw!=null) return pw;
		EdbPerson p=edb.getPerson(eid);
		if(p==null) return null;
		pw=new PWorks(edb,p);
		hm_pworks.put(key,pw);
		return pw;
	}

	/**
	 * Re-reads the person on each call and is true only for the single degree EID tested.
	 */
	boolean hasDoctoralDegree() {
		EdbPerson p=edb.getPerson(eid);
		if(p==null) return false;
		if(p.getDegree().equals(10349)) return true;
		return false;
	}
	void printDetail(WorksPage page,WorksAbs oe) {
		// The name link below points at mainPage, which evaluate creates, so a warning is printed
		// when this runs first.
		if(!pageIsCreated.get()) System.err.println("Warning: page is not created."+subject.eid());
		EdbEID e;
		EdbPerson p=edb.getPerson(eid);
		if(p==null) return;
		
		EdbDoc.Container html_row=EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		EdbDoc.Container truss_row=EdbDoc.createTableRow();

		// The truss row starts with the raw EID number, while the HTML row starts with the linked
		// caption; the remaining columns are the same in both.
		truss_row.add(EdbDoc.createCell(""+eid.get()));
		html_row.add(EdbDoc.createCell(
				page.createLinkTo(mainPage,null,"_blank",caption),
				EdbDoc.TextWeight.Bold
		));
		truss_row.add(EdbDoc.createCell(caption));
		if(EdbInspect.specialEdition) {
			EdbDoc.Content con=EdbDoc.createCell(sexString,EdbDoc.TextSize.p90);
			html_row.add(con);
			truss_row.add(con);
		}
		
		EdbDoc.Container cell;
		cell=EdbDoc.createCell(EdbDoc.TextSize.p90);
		// The title is taken for the period dateFrom to dateTo; the cell is added even when empty
		// so that columns stay aligned.
		if((e=p.getTitle(EdbInspect.dateFrom,EdbInspect.dateTo)).isValid()) cell.add(page.createContent(edb.getTuple(e),"@.name"));
		html_row.add(cell);
		truss_row.add(cell);

		cell=EdbDoc.createCell(EdbDoc.TextSize.p90);
		if((e=p.getDegree()).isValid()) cell.add(page.createContent(edb.getTuple(e),"@.name"));
		html_row.add(cell);
		truss_row.add(cell);
		
		EdbDoc.Content con=createInspectHValue(page);
		html_row.add(con);
		truss_row.add(con);

		EdbDate latestUpdate=null;
		// Takes the newest date over p_works, skipping nulls; for [null, A, B] with A before B,
		// null is replaced by A and then by B.
		for(int w=0;w<p_works.length;w++) {
			EdbDate ld=p_works[w].getLatestUpdate();
			if(latestUpdate==null) {
				latestUpdate=ld;
			} else if(ld!=null) {
				if(latestUpdate.compareTo(ld)<0) latestUpdate=ld;
			}
		}
		html_row.add(EdbDoc.createCell(manager.createDateContent(latestUpdate)));
		truss_row.add(EdbDoc.createCell(manager.createDateContent(latestUpdate)));

		page.print(WorksPage.F_HTML,html_row);
		page.print(fmt_truss,truss_row);

	}

	void evaluate() {
		EdbEID myEID=subject.eid();
		// getAndSet makes the page get built only once even when several organizations evaluate
		// this person.
		if(pageIsCreated.getAndSet(true)) return;
		
		mainPage=new WorksPage(edb,new File(subject.getXN()+"/"+subject.eid()),2,"summary");
		mainPage.omitHeader(true);
		mainPage.omitFooter(true);
		mainPage.open(caption,WorksPage.F_UALL);

		manager.printHTMLHeader(mainPage,caption);
		mainPage.htmlPuts("\t\t<div class=\"contents\">\n");
		mainPage.print(WorksPage.F_HTML,mainPage.createLinkToEdbClient(myEID,1));
		mainPage.print(WorksPage.F_HTML,mainPage.createLinkToEDB(myEID,1));
		mainPage.htmlPuts("\t\t</div>\n");

		requestWorks();
		classifyWorks();
		// A person page always counts exactly one person.
		numberOfPersons=1;
		UDict dict=new UDict();
		
		mainPage.htmlPuts("\t\t<div class=\"contents\">\n");
		// Puts this person as the only entry of its own ca_person, matching numberOfPersons=1.
		ca_person.add(myEID,this);
		printInspectSheet(mainPage,dict,false);
		printSummaryWorks(mainPage,dict,false);
		mainPage.htmlPuts("\t\t</div>\n");
		manager.printHTMLFooter(mainPage);
		mainPage.close();
		// As for organizations, a failed save of the dictionary is only printed.
		try {
			UTLF u=new UTLF();
			u.setContent(new UTLFContent(dict));
			u.save(new File(mainPage.getDir()+"/summary.utlf"));
		} catch (UTLFException | IOException ex) {
			System.err.println(ex);
		}
	}
}
