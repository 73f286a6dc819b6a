/* Stand-in for the outside library, which cannot be had here: the AND of conditions over one table. */
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EdbTableCondition {
	private final EdbTable table;
	private final List<EdbCondition> conds = new ArrayList<>();

	public EdbTableCondition(EdbTable table, EdbCondition... conds)
	{
		this.table = table;
		addConditions(conds);
	}

	public void addCondition(EdbCondition c)
	{
		conds.add(c);
	}

	public void addConditions(EdbCondition[] c)
	{
		conds.addAll(Arrays.asList(c));
	}

	boolean holds(EdbTuple t)
	{
		if (!t.getXN().equals(table.xn)) return false;
		for (EdbCondition c : conds)
			if (!c.holds(t)) return false;
		return true;
	}

	public String makeEGCondition()
	{
		StringBuilder sb = new StringBuilder(table.xn+":");
		for (int i = 0; i < conds.size(); i++)
			sb.append(i == 0 ? " " : " AND ").append(conds.get(i).text());
		return sb.toString();
	}
}
