/*
 * A named group of EIDs from the config, evaluated into a summary page under `GROUP/<number>`.
 * Members are stored in `ca_children`, and `regist` attaches a works object to a member EID.
 * `evaluate` runs its body once: it requests and classifies works for the members, evaluates each
 * member that is an `OWorks` and merges its people into this group's own person catalogue. It then
 * writes the summary page, with the period, the member organisations, summary works and the person
 * list, and saves the summary dictionary as `summary.utlf` beside it.
 */
import java.io.File;
import java.io.IOException;

import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFContent;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbCatalogue;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class GWorks extends WorksAbs {
	EdbCatalogue ca_children;
	String name;
	int group_number;

	/**
	 * `group_number` selects the output directory; the caption is derived from the name.
	 */
	GWorks(EDB ec, String n, int no)
	{ super(ec, null);
		ca_children = new EdbCatalogue();
		edb = ec;
		name = n;
		caption = "Group: "+name;
		group_number = no;
	}
	void add(EdbEID eid)
	{ ca_children.add(eid);
	}
	boolean contains(EdbEID eid)
	{ return ca_children.contains(eid);
	}
	void regist(EdbEID eid, WorksAbs w)
	{ ca_children.add(eid, w);
	}
	/**
	 * For each non-null person in the catalogue, reuses this group's `PWorks` for that EID or
	 * creates and stores one, keeping one entry per EID in `ca_person`. It then evaluates that
	 * person and merges their works into the group's totals.
	 */
	private void mergePerson(EdbCatalogue ca)
	{ int size = ca.size();
		for (int i = 0; i < size; i++) {
			PWorks p = (PWorks)ca.getObject(i);
			if (p != null) {
				PWorks pw = (PWorks)ca_person.lookup(p.eid);
				if (pw == null) {
					pw = PWorks.createPWorks(edb, p.eid);
					ca_person.add(p.eid, pw);
				}
				pw.evaluate();
				mergeWorks(pw);
			}
		}
	}
	private void mergePerson(OWorks oe)
	{ mergePerson(oe.ca_person);
	}
	void evaluate()
	{ resetWorks();
		System.err.println("Evaluate: "+caption);
		// `getAndSet(true)` lets only the first call build the page; later calls still run
		// `resetWorks` above and then return.
		if (pageIsCreated.getAndSet(true)) { return; }
		int size;
		if ((size = ca_children.size()) > 0) {
			requestWorks(ca_children);
			classifyWorks(ca_children);
			for (int i = 0; i < size; i++) {
				Object o = ca_children.getObject(i);
				if (o instanceof OWorks) {
					OWorks oe = (OWorks)o;
					if (oe != null) {
						// Each member organisation is evaluated before its persons are merged,
						// since the merge reads its `ca_person`.
						oe.evaluate(1);
						mergePerson(oe);
					}
				}
			}
		}

		//// Make Summary by OWorks/PWorks
		mainPage = new WorksPage(edb, new File("GROUP/"+group_number), 2, "summary");
		mainPage.omitHeader(true);
		mainPage.omitFooter(true);
		mainPage.open(caption+" (集計)", WorksPage.F_HTML, WorksPage.F_TEXT, WorksPage.F_USS);
		manager.printHTMLHeader(mainPage, caption+"(集計)");
		mainPage.htmlPuts("\t\t<div class=\"contents\">\n");
		mainPage.print(WorksPage.F_HTML, new EdbDoc.Text("期間: "));
		printPeriod(mainPage);
		mainPage.print(fmt_truss, EdbDoc.RawText.NewLine);
		mainPage.print(WorksPage.F_HTML, EdbDoc.RawText.NewLine);
		mainPage.htmlPuts("\t\t</div>\n");
		
		if ((size = ca_children.size()) > 0) {
			mainPage.print(WorksPage.F_HTML, EdbDoc.createHeading(2, "下位組織"));
			EdbDoc.Container list;
			list = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
			for (int i = 0; i < size; i++) {
				Object o = ca_children.getObject(i);
				if (o instanceof OWorks) {
					OWorks oe = (OWorks)o;
					if (oe != null) {
						list.add(EdbDoc.createListItem(EdbDoc.TextSize.p110, EdbDoc.TextWeight.Bold).add(mainPage.createLinkTo(oe.mainPage, null, null, oe.caption), EdbDoc.Text.Space, new EdbDoc.Text("…("+oe.numberOfPersons+"名)").add(EdbDoc.TextSize.p90)));
					}
				}
			}
			mainPage.print(WorksPage.F_HTML, list.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
		}

		// Counts distinct merged persons; the index page reads this value.
		numberOfPersons = ca_person.size();
		UDict dict = new UDict();
		// Writes the summary to the page and fills `dict`, which is saved below.
		printSummaryWorks(mainPage, dict, true);
		printPersonList(mainPage, ca_person);

		manager.printHTMLFooter(mainPage);
		mainPage.close();

		// The dictionary is saved next to the page as `summary.utlf`; a failure is only logged.
		try {
			UTLF u = new UTLF();
			u.setContent(new UTLFContent(dict));
			u.save(new File(mainPage.getDir()+"/summary.utlf"));
		} catch (UTLFException | IOException ex) {
			System.err.println(ex);
		}
	}
}
