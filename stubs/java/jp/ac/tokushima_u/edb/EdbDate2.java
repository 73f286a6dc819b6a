/* Stand-in for the outside library, which cannot be had here: a range of dates, either end may be open. */
package jp.ac.tokushima_u.edb;

import jp.ac.tokushima_u.db.common.TextUtility;

public class EdbDate2 {
	private final EdbDate from;
	private final EdbDate to;

	public EdbDate2(EdbDate from, EdbDate to)
	{
		this.from = from;
		this.to = to;
	}

	/** Reads "yyyymmdd-yyyymmdd", either end empty for open, or one date "yyyymmdd". */
	static EdbDate2 parse(String s)
	{
		int i = s.indexOf('-');
		int f = TextUtility.textToInteger(i < 0 ? s : s.substring(0, i));
		int t = i < 0 ? f : TextUtility.textToInteger(s.substring(i+1));
		return new EdbDate2(new EdbDate(f), new EdbDate(t == 0 ? 99999999 : t));
	}

	boolean overlaps(EdbDate2 o)
	{
		return from.compareTo(o.to) <= 0 && o.from.compareTo(to) <= 0;
	}

	public EdbDate getDateFrom()
	{
		return from;
	}

	public EdbDate getDateTo()
	{
		return to;
	}

	@Override
	public String toString()
	{
		return from.intValue()+"-"+to.intValue();
	}
}
