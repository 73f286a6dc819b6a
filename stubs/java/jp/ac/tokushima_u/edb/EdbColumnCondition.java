/* Stand-in for the outside library, which cannot be had here: a condition on the datums of one column. */
package jp.ac.tokushima_u.edb;

import java.util.List;
import java.util.function.Predicate;

public class EdbColumnCondition extends EdbCondition {
	private final String xn;
	private final String what;
	private final Predicate<EdbDatum> test;

	private EdbColumnCondition(String xn, String what, Predicate<EdbDatum> test)
	{
		super(null);
		this.xn = xn;
		this.what = what;
		this.test = test;
	}

	/** Some datum lies in or overlaps the period. */
	public static EdbColumnCondition createCondition(EdbTable t, String xn, EdbDate2 period)
	{
		return new EdbColumnCondition(xn, "in "+period, d -> d.getDate2().overlaps(period));
	}

	/** Some datum refers to the EID. */
	public static EdbColumnCondition createCondition(EdbTable t, String xn, EdbEID eid)
	{
		return new EdbColumnCondition(xn, "= "+eid, d -> d.eid().equals(eid));
	}

	/** Some datum refers to one of the EIDs. */
	public static EdbColumnCondition createCondition(EdbTable t, String xn, List<EdbEID> eids)
	{
		return new EdbColumnCondition(xn, "in "+eids, d -> eids.contains(d.eid()));
	}

	/** Some datum equals the integer. */
	public static EdbColumnCondition createCondition(EdbTable t, String xn, int value)
	{
		return new EdbColumnCondition(xn, "= "+value, d -> d.eid().equals(value));
	}

	@Override
	boolean holds(EdbTuple t)
	{
		for (EdbDatum d : t.iterable(xn))
			if (test.test(d)) return true;
		return false;
	}

	@Override
	String text()
	{
		return xn+" "+what;
	}
}
