/* Stand-in for the outside library, which cannot be had here: an ordered list of EIDs, each with an optional object. */
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EdbCatalogue {
	private final LinkedHashMap<EdbEID,Object> entries = new LinkedHashMap<>();

	public int size()
	{
		return entries.size();
	}

	public boolean contains(int eid)
	{
		return contains(new EdbEID(eid));
	}

	public boolean contains(EdbEID eid)
	{
		return entries.containsKey(eid);
	}

	public void add(int eid)
	{
		add(new EdbEID(eid));
	}

	public void add(EdbEID eid)
	{
		entries.putIfAbsent(eid, null);
	}

	/** A known EID keeps its place and takes the new object. */
	public void add(EdbEID eid, Object obj)
	{
		entries.put(eid, obj);
	}

	public Object getObject(int index)
	{
		return lookup(eid(index));
	}

	public Object lookup(EdbEID eid)
	{
		return entries.get(eid);
	}

	public EdbEID eid(int index)
	{
		return eidList().get(index);
	}

	public List<EdbEID> eidList()
	{
		return new ArrayList<>(entries.keySet());
	}
}
