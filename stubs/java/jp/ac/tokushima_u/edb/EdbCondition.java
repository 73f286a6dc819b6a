/* Stand-in for the outside library, which cannot be had here: a condition that a tuple holds or not. */
package jp.ac.tokushima_u.edb;

import java.util.Arrays;
import java.util.stream.Collectors;

public class EdbCondition {
	private final EdbCondition[] conds;

	EdbCondition(EdbCondition[] conds)
	{
		this.conds = conds;
	}

	/** Logic 2 is the OR of the conditions, the only logic the program asks for. */
	public static EdbCondition applyLogic(EDB edb, int logic, EdbCondition... conds)
	{
		return new EdbCondition(conds);
	}

	boolean holds(EdbTuple t)
	{
		for (EdbCondition c : conds)
			if (c.holds(t)) return true;
		return false;
	}

	String text()
	{
		return Arrays.stream(conds).map(EdbCondition::text).collect(Collectors.joining(" OR ", "(", ")"));
	}
}
