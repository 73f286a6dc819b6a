/* Stand-in for the outside library, which cannot be had here: one record of a table, its columns in data order. */
package jp.ac.tokushima_u.edb;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ac.tokushima_u.edb.tuple.EdbPerson;

public class EdbTuple implements EdbEIDHolder {
	protected final EDB edb;
	private final EdbEID eid;
	private final String xn;
	final Map<String,EdbTC> columns = new LinkedHashMap<>();

	public EdbTuple(EDB edb, EdbEID eid, String xn)
	{
		this.edb = edb;
		this.eid = eid;
		this.xn = xn;
	}

	@Override
	public EdbEID eid()
	{
		return eid;
	}

	/** The caption of @.name, else of @.title, else the EID. */
	public String makeCaption()
	{
		EdbDatum d = EdbTC.getFirstDatum(seek("@.name"));
		if (d == null) d = EdbTC.getFirstDatum(seek("@.title"));
		return d != null ? d.makeCaption(0) : eid.toString();
	}

	public String makeCaption(int mode)
	{
		return makeCaption();
	}

	public boolean isPerson()
	{
		return this instanceof EdbPerson;
	}

	/** The data file is read whole at connect, so there is nothing left to map. */
	public void mapping()
	{
	}

	public EdbTC seek(String xn)
	{
		return columns.get(xn);
	}

	public EdbDatum getPrimaryDatum(String xn)
	{
		return EdbTC.getFirstDatum(seek(xn));
	}

	public boolean isReferenced(String xn, EdbEID eid)
	{
		for (EdbDatum d : iterable(xn))
			if (d.eid().equals(eid)) return true;
		return false;
	}

	/** The last valid EID of the column whose period overlaps from..to, else NULL. */
	protected EdbEID eidWithin(String xn, EdbDate from, EdbDate to)
	{
		EdbEID e = EdbEID.NULL;
		for (EdbDatum d : iterable(xn))
			if (d.eidIsValid() && d.holdsWithin(new EdbDate2(from, to))) e = d.eid();
		return e;
	}

	public String getXN()
	{
		return xn;
	}

	public Iterable<EdbDatum> iterable(String xn)
	{
		EdbTC tc = seek(xn);
		return tc != null ? tc.datums : Collections.emptyList();
	}
}
