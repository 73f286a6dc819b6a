/* Stand-in for the outside library, which cannot be had here: a patent of the data file (table "patent"). */
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTuple;

public class EdbPatent extends EdbTuple {
	public EdbPatent(EDB edb, EdbEID eid, String xn)
	{
		super(edb, eid, xn);
	}

	/** A patent with no @.country is domestic. */
	public boolean isDomestic()
	{
		return getPrimaryDatum("@.country") == null;
	}

	/** Acquired when registered, that is when it has a registration date. */
	public boolean isAcquired()
	{
		return getDate().intValue() != 0;
	}

	public EdbDate getApplyDate()
	{
		return EdbArticle.dateOf(this, "@.apply.date");
	}

	public EdbDate getDisclosureDate()
	{
		return EdbArticle.dateOf(this, "@.disclosure.date");
	}

	/** The registration date; 0 when absent. */
	public EdbDate getDate()
	{
		return EdbArticle.dateOf(this, "@.date");
	}
}
