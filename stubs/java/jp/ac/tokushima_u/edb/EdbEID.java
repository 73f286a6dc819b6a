/* Stand-in for the outside library, which cannot be had here: an EID, compared by its number. */
package jp.ac.tokushima_u.edb;

public class EdbEID implements EdbEIDHolder {
	public static final EdbEID NULL = new EdbEID(0);
	private final int eid;

	public EdbEID(int eid)
	{
		this.eid = eid;
	}

	public int get()
	{
		return eid;
	}

	public boolean isValid()
	{
		return EDB.EIDisValid(eid);
	}

	public boolean equals(int eid)
	{
		return this.eid == eid;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof EdbEID && ((EdbEID)o).eid == eid;
	}

	@Override
	public int hashCode()
	{
		return eid;
	}

	@Override
	public EdbEID eid()
	{
		return this;
	}

	@Override
	public String toString()
	{
		return Integer.toString(eid);
	}
}
