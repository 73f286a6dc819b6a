/* Stand-in for the outside library, which cannot be had here: one value of a column, with the period it holds in and its sub-fields. */
package jp.ac.tokushima_u.edb;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.ac.tokushima_u.db.common.TextUtility;

public class EdbDatum {
	private final EDB edb;
	private final String value;
	private final EdbDate2 period;
	final Map<String,EdbTC> subs = new LinkedHashMap<>();

	EdbDatum(EDB edb, String value, EdbDate2 period)
	{
		this.edb = edb;
		this.value = value;
		this.period = period;
	}

	public boolean eidIsValid()
	{
		return eid().isValid();
	}

	/** True when the present date lies in the datum's period, or when it has none. */
	public boolean atPresent()
	{
		EdbDate now = edb.getPresentDate();
		return holdsWithin(new EdbDate2(now, now));
	}

	boolean holdsWithin(EdbDate2 span)
	{
		return period == null || period.overlaps(span);
	}

	public EdbEID eid()
	{
		return new EdbEID(TextUtility.textToInteger(value));
	}

	/** The value as a date yyyymmdd, or null when it is none. */
	public EdbDate getDate()
	{
		return value.matches("\\d{8}") ? new EdbDate(Integer.parseInt(value)) : null;
	}

	public EdbDate2 getDate2()
	{
		return EdbDate2.parse(value);
	}

	/** The caption of the tuple the value refers to, else the value itself. */
	public String makeCaption(int mode)
	{
		EdbTuple t = eidIsValid() ? edb.getTuple(eid()) : null;
		return t != null ? t.makeCaption(mode) : value;
	}

	public EdbTC seek(String xn)
	{
		return subs.get(xn);
	}
}
