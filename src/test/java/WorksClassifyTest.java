import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbEID;

/**
 * Which inspect-sheet cell and year slot a work of the sample data lands in, for persons made as
 * the program makes them, over the fiscal years 2023 and 2024 (slots 0 and 1).
 */
public class WorksClassifyTest {
	static EDB edb;

	@BeforeClass
	public static void connect()
	{
		System.setProperty("edb.data", "stubs/sample/edb.tsv");
		edb = new EDB();
		assertTrue(edb.connect());
		EdbInspect inspector = new EdbInspect();
		WorksAbs.manager = inspector;
		inspector.setEDB(edb);
		// as execute does for -year-from 2023 -year-to 2024
		EdbInspect.TARGET_YEARs = 2;
		edb.setPresent(new EdbDate(2024, 5, 1).intValue());
		inspector.setTerm(2023, 2024, true);
		Works.initialize(inspector);
	}

	static PWorks person(int eid)
	{
		PWorks p = PWorks.createPWorks(edb, new EdbEID(eid));
		p.requestWorks();
		p.classifyWorks();
		return p;
	}

	static Set<Integer> ids(Collection<EdbEID> eids)
	{
		return eids.stream().map(EdbEID::get).collect(Collectors.toSet());
	}

	/** The works of inspect-sheet cell i, in every year (y < 0) or in year slot y. */
	static Set<Integer> cell(PWorks p, int i, int y)
	{
		return ids((y < 0 ? p.inspectSheetCells[i].ca : p.inspectSheetCells[i].ca_y[y]).eidList());
	}

	@Test
	public void articlesByLanguageAuthorshipAndReview()
	{
		PWorks p = person(1001);
		assertEquals(Set.of(7001), cell(p, 0, 1));	// Japanese, first author, 2024
		assertEquals(Set.of(7011), cell(p, 1, 1));	// Japanese, second author
		assertEquals(Set.of(7003), cell(p, 3, 0));	// English, second author, 2023
		assertEquals(Set.of(7004), cell(p, 4, 1));	// book, single author
		assertEquals(Set.of(7007), cell(p, 9, -1));	// peer-reviewed conference, not first
		assertEquals(Set.of(7008), cell(p, 10, -1));	// conference not reviewed, first
		assertFalse(ids(p.p_works[0].getAllEIDList()).contains(7010));	// 2015, outside the period
		PWorks q = person(1002);
		assertEquals(Set.of(7003), cell(q, 2, 0));
		assertEquals(Set.of(7005), cell(q, 5, -1));	// book, co-authored
		assertEquals(Set.of(7006), cell(q, 6, -1));	// review, single author
		assertTrue(ids(q.p_works[0].s_kind_latin[0]).contains(7005));	// no language: Latin by its title
		for (int i = 0; i < 12; i++) assertFalse(cell(q, i, -1).contains(7009));	// domestic talk
	}

	@Test
	public void patentsByCountryRegistrationAndRole()
	{
		PWorks p = person(1001);
		assertEquals(Set.of(8001), cell(p, 12, 1));	// domestic, applied, inventor
		assertEquals(Set.of(8002), cell(p, 14, 1));	// applied 2020, registered 2024: the registration's slot
		assertEquals(Set.of(8003), cell(p, 17, 1));	// foreign, applicant
		PWorks q = person(1002);
		assertEquals(Set.of(8002), cell(q, 15, -1));	// domestic, registered, applicant
		assertEquals(Set.of(8004), ids(q.p_works[1].s_kind[1]));	// utility model: no sheet cell
		assertTrue(cell(q, 12, -1).isEmpty());
	}

	@Test
	public void doctoralThesesAndResearchFundsByBudget()
	{
		PWorks p = person(1001);
		assertEquals(Set.of(9401, 9402), cell(p, 18, 1));	// teacher and teacher2; not the master's 9403
		assertEquals(Set.of(9501), cell(p, 19, -1));	// 62690, 2024; not 9504 of 2015
		assertEquals(Set.of(9501), cell(p, 19, 1));
		assertEquals(Set.of(9503), cell(p, 20, 0));	// any other budget, begun 2023
		assertEquals(Set.of(9502), cell(person(1002), 21, 1));	// 74077
	}

	@Test
	public void prizeCategories()
	{
		assertEquals(Set.of(9001), ids(person(1001).p_works[2].s_kind[0]));	// education
		assertEquals(Set.of(9004), ids(person(1001).p_works[2].s_kind[1]));	// no category: research
		assertEquals(Set.of(9002, 9005), ids(person(1002).p_works[2].s_kind[1]));	// research, unknown category
		assertEquals(Set.of(9003), ids(person(1003).p_works[2].s_kind[2]));	// social contribution
	}
}
