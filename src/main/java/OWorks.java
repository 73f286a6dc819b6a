/*
 * Builds a works summary for an organization and for every current sub-organization and teacher
 * below it. The constructor walks the organization's members. A member that is an organization
 * becomes a child OWorks through createOWorks, so the whole subtree is built before the parent is
 * cached. A member who is a teacher becomes a PWorks in ca_member. evaluate(layer) then evaluates
 * members and children depth-first, merges every person into ca_person, and writes the summary
 * page and a summary.utlf file.
 */
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFContent;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbCatalogue;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class OWorks extends WorksAbs {
	private EdbOrganization organization;
	/**
	 * Child organizations keyed by EID, filled by the constructor.
	 */
	EdbCatalogue ca_children=new EdbCatalogue();
	
	/**
	 * Teacher members keyed by EID; an entry may hold null when createPWorks returned null, which
	 * is why the loops over it test for null.
	 */
	private EdbCatalogue ca_member=new EdbCatalogue();

	/**
	 * Static cache with keys such as "EID=123", shared by all instances so each organization gets
	 * one OWorks.
	 */
	static Map<String,OWorks> hm_oworks=new HashMap<String,OWorks>();
	private OWorks(EDB ec,EdbOrganization o) {
		super(ec,o);
		organization=o;
		// Members are skipped unless their EID is valid and they are current (atPresent).
		for(EdbDatum datum:organization.members()) {
			if(!datum.eidIsValid()) continue;
			if(!datum.atPresent()) continue;
			{
				EdbOrganization co=edb.getOrganization(datum);
				if(co!=null) {
					OWorks ow=createOWorks(edb,co.eid());
					if(ow!=null) ca_children.add(co.eid(),ow);
					// An organization member is never also tried as a person, even when
					// createOWorks returned null.
					continue;
				}
			}
			
			{
				EdbPerson p=edb.getPerson(datum);
				if(p!=null) {
					if(p.isTeacher()) {
						// The lookup keeps a person listed twice among the members to a single
						// entry.
						PWorks pw=(PWorks)ca_member.lookup(p.eid());
						if(pw==null) {
							pw=PWorks.createPWorks(edb,p.eid());
							ca_member.add(p.eid(),pw);
						}
					}
				}
			}
		}
	}
	static OWorks createOWorks(EDB edb,EdbEID eid) {
		// Omitted EIDs and EIDs with no organization give null, and callers skip them.
		if(manager.isOmitted(eid)) return null;
		EdbOrganization o=edb.getOrganization(eid);
		if(o==null) return null;
		String key="EID="+eid;
		OWorks ow=hm_oworks.get(key);
		if(ow!=null) return ow;
		// The instance is cached only after its constructor, and so its whole subtree, has
		// finished.
		ow=new OWorks(edb,o);
		hm_oworks.put(key,ow);
		EdbInspect.regist(eid,ow);
		return ow;
	}
	/**
	 * Fills ca_person, reusing an existing entry for the same EID, evaluates each person and adds
	 * its works to this summary; evaluate does its work only once per instance.
	 */
	private void mergePerson(EdbCatalogue ca_p) {
		int size=ca_p.size();
		for(int i=0;i<size;i++) {
			PWorks p=(PWorks)ca_p.getObject(i);
			if(p!=null) {
				PWorks pw=(PWorks)ca_person.lookup(p.eid);
				if(pw==null) {
					pw=PWorks.createPWorks(edb,p.eid);
					ca_person.add(p.eid,pw);
				}
				pw.evaluate();
				mergeWorks(pw);
			}
		}
	}
	/**
	 * Reads the child's ca_person, so this must run after oe.evaluate has filled it.
	 */
	private void mergePerson(OWorks oe) {
		mergePerson(oe.ca_person);
	}
	void evaluate(int layer) {
		EdbEID myEID=subject.eid();
		System.err.print("Evaluate: ");
		for(int l=0;l<layer;l++) System.err.print("  ");
		System.err.println(caption+" ("+myEID+")");
		// An organization reached through two parents still prints its trace line, but builds its
		// page only once.
		if(pageIsCreated.getAndSet(true)) return;
		requestWorks(ca_member);
		classifyWorks(ca_member);
		int size=ca_member.size();
		for(int i=0;i<size;i++) {
			PWorks p=(PWorks)ca_member.getObject(i);
			if(p!=null) {
				p.evaluate();
			}
		}
		mergePerson(ca_member);
		requestWorks();

		size=ca_children.size();
		if(size>0) {
			requestWorks(ca_children);
			classifyWorks(ca_children);
			for(int i=0;i<size;i++) {
				OWorks oe=(OWorks)ca_children.getObject(i);
				if(oe!=null) {
					// Passing layer+1 indents the trace two spaces deeper per level.
					oe.evaluate(layer+1);
					mergePerson(oe);
				}
			}
		}

		mainPage=new WorksPage(edb,new File(subject.getXN()+"/"+subject.eid()),2,"summary");
		mainPage.omitHeader(true);
		mainPage.omitFooter(true);
		mainPage.open(caption,WorksPage.F_HTML,WorksPage.F_TEXT,WorksPage.F_USS);

		manager.printHTMLHeader(mainPage,caption);
		mainPage.htmlPuts("\t\t<div class=\"contents\">\n");
		mainPage.print(WorksPage.F_HTML,new EdbDoc.Text("期間: "));
		printPeriod(mainPage);
		mainPage.print(fmt_truss,EdbDoc.RawText.NewLine);
		mainPage.print(WorksPage.F_HTML,EdbDoc.RawText.NewLine);
		mainPage.print(WorksPage.F_HTML,mainPage.createLinkToEdbClient(myEID,1));
		mainPage.print(WorksPage.F_HTML,mainPage.createLinkToEDB(myEID,1));
		mainPage.htmlPuts("\t\t</div>\n");

		size=ca_children.size();
		if(size>0) {
			mainPage.print(WorksPage.F_HTML,EdbDoc.createHeading(2,"下位組織"));
			
			EdbDoc.Container list = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
			for(int i=0;i<size;i++) {
				OWorks oe=(OWorks)ca_children.getObject(i);
				// numberOfPersons was set by the child's own evaluate above; children with nobody
				// are left out of the list.
				if(oe!=null && oe.numberOfPersons!=0) {
					list.add(EdbDoc.createListItem(EdbDoc.TextSize.p110,EdbDoc.TextWeight.Bold)
						.add(
								mainPage.createLinkTo(oe.mainPage,null,null,oe.caption),
								EdbDoc.Text.Space,
								new EdbDoc.Text("…("+oe.numberOfPersons+"名)").add(EdbDoc.TextSize.p90)
						)
					);
				}
			}
			mainPage.print(WorksPage.F_HTML, list.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
		}

		size=ca_member.size();
		classifyWorks();
		
		// The count of distinct people after merging members and all descendants.
		numberOfPersons=ca_person.size();		
		UDict dict=new UDict();
		printSummaryWorks(mainPage,dict,true);
		printPersonList(mainPage,ca_person);
		manager.printHTMLFooter(mainPage);
		mainPage.close();
		// A failed save is only printed, because the page has already been closed.
		try {
			UTLF u=new UTLF();
            u.setContent(new UTLFContent(dict));
            u.save(new File(mainPage.getDir()+"/summary.utlf"));
		} catch (UTLFException | IOException ex) {
			System.err.println(ex);
		}
	}
}
