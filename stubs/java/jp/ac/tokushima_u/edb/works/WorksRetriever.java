/* Stand-in for the outside library, which cannot be had here: the base of the program's work tables, querying the loaded data. */
package jp.ac.tokushima_u.edb.works;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTable;
import jp.ac.tokushima_u.edb.EdbTableCondition;
import jp.ac.tokushima_u.edb.EdbTuple;

public abstract class WorksRetriever {
	protected TableInfo tbl;
	protected static WorksManager manager;
	protected static EDB edb;
	protected static int YEARs;
	public static TableInfo tbl_person = new TableInfo("個人", "person");

	protected WorksRetriever(TableInfo tbl)
	{
		this.tbl = tbl;
	}

	/** Takes the database, period and year count from the manager, and lists every person. */
	public static void initialize(WorksManager mgr)
	{
		manager = mgr;
		edb = mgr.edb;
		YEARs = mgr.years;
		tbl_person.l_all = edb.retrieve(new EdbTableCondition(tbl_person.getTable()));
	}

	protected EIDSet[] createEIDSets(int n)
	{
		EIDSet[] sets = new EIDSet[n];
		for (int i = 0; i < n; i++) sets[i] = new EIDSet();
		return sets;
	}

	/**
	 * Decided by the caption of the language datum (日本語 is not Latin, any other language is),
	 * else by the text holding no kana or CJK characters.
	 */
	protected boolean languageIsLatin(EdbTuple t, String languageXN, String textXN)
	{
		EdbDatum lang = t.getPrimaryDatum(languageXN);
		if (lang != null) return !lang.makeCaption(0).equals("日本語");
		EdbDatum text = t.getPrimaryDatum(textXN);
		return text == null || !text.makeCaption(0).matches("(?s).*[\\p{IsHiragana}\\p{IsKatakana}\\p{IsHan}].*");
	}

	public void prefetch(EdbDate2 period, boolean flag)
	{
		tbl.l_all = edb.retrieve(baseCondition(period));
	}

	public abstract List<String> getPersonXN();
	public abstract List<String> getOrganizationXN();
	public abstract EdbTableCondition baseCondition(EdbDate2 period);

	public static class TableInfo {
		public String name;
		public List<EdbEID> l_all = new ArrayList<>();
		private final String xn;

		public TableInfo(String name, String xn)
		{
			this.name = name;
			this.xn = xn;
		}

		public EdbTable getTable()
		{
			return new EdbTable(xn);
		}
	}

	public static class EIDSet extends LinkedHashSet<EdbEID> {
		EIDSet()
		{
		}

		public EIDSet(List<EdbEID> eids)
		{
			super(eids);
		}
	}

	public static class Retriever {
		private EdbTableCondition condition;
		private List<EdbEID> result = new ArrayList<>();

		public void request(EdbTableCondition tcon)
		{
			condition = tcon;
		}

		public void retrieve()
		{
			if (condition != null) result = edb.retrieve(condition);
		}

		public void merge(Retriever other)
		{
			for (EdbEID e : other.result)
				if (!result.contains(e)) result.add(e);
		}

		public List<EdbEID> getResultEIDList()
		{
			return result;
		}

		public boolean queried()
		{
			return condition != null;
		}

		public EdbTableCondition getCondition()
		{
			return condition;
		}

		/** The newest @.updated date among the results, or null. */
		public EdbDate getLatestUpdateDate()
		{
			EdbDate latest = null;
			for (EdbEID e : result) {
				EdbDatum d = edb.getTuple(e).getPrimaryDatum("@.updated");
				EdbDate date = d != null ? d.getDate() : null;
				if (date != null && (latest == null || latest.compareTo(date) < 0)) latest = date;
			}
			return latest;
		}
	}

	public static class WorkKind {
		public int eid;
		public String name;
		public String kname;

		public WorkKind(int eid, String n)
		{
			this(eid, n, n);
		}

		/** k is the detail heading, n the summary row. */
		public WorkKind(int eid, String k, String n)
		{
			this.eid = eid;
			name = k;
			kname = n;
		}

		/** kn is the summary row; n is not kept, as nothing here reads it. */
		public WorkKind(int eid, String k, String n, String kn)
		{
			this(eid, k, kn);
		}
	}
}
