/*
 * Stand-in for the outside library, which cannot be had here: the database server is replaced by
 * a local data file, named by the system property edb.data and read whole at connect. Its lines
 * are "EID TABLE FIELD VALUE [PERIOD]", tab-separated; "+ + FIELD VALUE [PERIOD]" adds a sub-field
 * to the datum of the line before, and '#' starts a comment line.
 */
package jp.ac.tokushima_u.edb;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ac.tokushima_u.edb.tuple.EdbArticle;
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;
import jp.ac.tokushima_u.edb.tuple.EdbPatent;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;

public class EDB {
	/** The top organization of the stand-in; the sample data uses this EID for it. */
	public static final EdbEID EID_MyOrganizationTop = new EdbEID(100);

	private final Map<EdbEID,EdbTuple> tuples = new LinkedHashMap<>();
	private EdbDate present = null;

	public static boolean EIDisValid(int eid)
	{
		return eid > 0;
	}

	public boolean connect()
	{
		String file = System.getProperty("edb.data");
		if (file == null) return false;
		try (BufferedReader br = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
			EdbDatum last = null;
			String line;
			while ((line = br.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\t", -1);
				EdbDatum d = new EdbDatum(this, f[3], f.length > 4 && !f[4].isEmpty() ? EdbDate2.parse(f[4]) : null);
				if (f[0].equals("+") && f[1].equals("+")) {
					last.subs.computeIfAbsent(f[2], k -> new EdbTC()).datums.add(d);
					continue;
				}
				EdbEID eid = new EdbEID(Integer.parseInt(f[0]));
				tuples.computeIfAbsent(eid, k -> create(k, f[1])).columns.computeIfAbsent(f[2], k -> new EdbTC()).datums.add(d);
				last = d;
			}
			return true;
		} catch (Exception ex) {
			System.err.println(file+": "+ex);
			return false;
		}
	}

	private EdbTuple create(EdbEID eid, String xn)
	{
		switch (xn) {
		case "person": return new EdbPerson(this, eid, xn);
		case "organization": return new EdbOrganization(this, eid, xn);
		case "article": return new EdbArticle(this, eid, xn);
		case "patent": return new EdbPatent(this, eid, xn);
		default: return new EdbTuple(this, eid, xn);
		}
	}

	/** There is no sign-in service here, so a user never connects. */
	public boolean connect(EdbEID uid, char[] pass)
	{
		return false;
	}

	/** The key store must open with the password before the data is read. */
	public boolean connect(String pkcs12file, char[] pass)
	{
		try (InputStream in = new FileInputStream(pkcs12file)) {
			KeyStore.getInstance("PKCS12").load(in, pass);
		} catch (Exception ex) {
			System.err.println(pkcs12file+": "+ex);
			return false;
		}
		return connect();
	}

	public void egBegin()
	{
	}

	public void egEnd()
	{
	}

	public void egClose()
	{
	}

	public EdbDate getPresentDate()
	{
		if (present != null) return present;
		LocalDate d = LocalDate.now();
		return new EdbDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	public void setPresent(int yyyymmdd)
	{
		present = new EdbDate(yyyymmdd);
	}

	public LocalDateTime getNow()
	{
		return LocalDateTime.now();
	}

	public String makeCaption(EdbEID eid)
	{
		EdbTuple t = getTuple(eid);
		return t != null ? t.makeCaption() : eid.toString();
	}

	public EdbOrganization getOrganization(EdbEID eid)
	{
		EdbTuple t = getTuple(eid);
		return t instanceof EdbOrganization ? (EdbOrganization)t : null;
	}

	public EdbOrganization getOrganization(EdbDatum datum)
	{
		return getOrganization(datum.eid());
	}

	public EdbPerson getPerson(EdbEID eid)
	{
		EdbTuple t = getTuple(eid);
		return t instanceof EdbPerson ? (EdbPerson)t : null;
	}

	public EdbPerson getPerson(EdbDatum datum)
	{
		return getPerson(datum.eid());
	}

	public EdbTuple getTuple(EdbEID eid)
	{
		return tuples.get(eid);
	}

	/** The EIDs of the tuples that hold the condition, in data file order. */
	public List<EdbEID> retrieve(EdbTableCondition condition)
	{
		List<EdbEID> l = new ArrayList<>();
		for (EdbTuple t : tuples.values())
			if (condition.holds(t)) l.add(t.eid());
		return l;
	}
}
