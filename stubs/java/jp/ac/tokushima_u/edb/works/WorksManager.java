/* Stand-in for the outside library, which cannot be had here: what the work pages ask of the program that makes them. */
package jp.ac.tokushima_u.edb.works;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEIDHolder;

public abstract class WorksManager {
	EDB edb;
	EdbDate2 period;
	int years;

	public abstract boolean isOmitted(EdbEIDHolder eh);
	public abstract void printHTMLHeader(WorksPage page, String title);
	public abstract void printHTMLFooter(WorksPage page);

	public void setEDB(EDB edb)
	{
		this.edb = edb;
	}

	/** The period from..to; its year count is the number of whole years it spans. */
	public void setTerm(EdbDate from, EdbDate to)
	{
		period = new EdbDate2(from, to);
		years = Math.max(1, to.year() - from.year());
	}

	/** Fiscal years run from April to March of the next year, calendar years from January. */
	public void setTerm(int yearFrom, int yearTo, boolean fiscal)
	{
		period = fiscal ? new EdbDate2(new EdbDate(yearFrom, 4, 0), new EdbDate(yearTo+1, 3, 99))
			: new EdbDate2(new EdbDate(yearFrom, 1, 0), new EdbDate(yearTo, 12, 99));
		years = yearTo - yearFrom + 1;
	}

	public EdbDate2 getPeriod()
	{
		return period;
	}

	public EdbDoc.Content createLatinDescription(boolean b)
	{
		return new EdbDoc.Text("(うち欧文)").add(EdbDoc.TextSize.p80);
	}

	public EdbDoc.Content createLatinValue(int n)
	{
		return new EdbDoc.Text("("+n+")").add(EdbDoc.TextSize.p80);
	}

	public EdbDoc.Content createDateContent(EdbDate d)
	{
		return new EdbDoc.Text(d != null ? d.toADString() : "-");
	}
}
