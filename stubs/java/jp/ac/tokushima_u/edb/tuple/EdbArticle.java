/* Stand-in for the outside library, which cannot be had here: an article of the data file (table "article"). */
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTuple;

public class EdbArticle extends EdbTuple {
	public EdbArticle(EDB edb, EdbEID eid, String xn)
	{
		super(edb, eid, xn);
	}

	public EdbEID getKind()
	{
		return EdbTC.getFirstValidEID(seek("@.kind"));
	}

	/** The authors are in author order, so the first author is the first @.author datum. */
	public boolean isFirstAuthor(EdbEID person)
	{
		EdbDatum d = getPrimaryDatum("@.author");
		return d != null && d.eid().equals(person);
	}

	public boolean isSingleAuthor()
	{
		int n = 0;
		for (EdbDatum d : iterable("@.author")) n++;
		return n == 1;
	}

	public boolean isPeerReviewed()
	{
		return EdbTC.getFirstValidEID(seek("@.peerreview")).equals(1);
	}

	/** An absent date reads as 0. */
	public EdbDate getDate()
	{
		return dateOf(this, "@.date");
	}

	static EdbDate dateOf(EdbTuple t, String xn)
	{
		EdbDatum d = t.getPrimaryDatum(xn);
		EdbDate date = d != null ? d.getDate() : null;
		return date != null ? date : new EdbDate(0);
	}
}
