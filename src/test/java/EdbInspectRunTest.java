/*
 * Starts EdbInspect in a separate JVM, the way a user would, and checks three things: its exit
 * status, its combined console text and the files it writes under a fresh temporary folder. Each
 * test sets dir before calling read, since read resolves every path against it. The tests cover a
 * normal run with year and -top options, the usage exits, a -conf file with a group and style
 * blocks, and the -special mode, which opens a PKCS12 key store whose password comes from standard
 * input or a -pass file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs EdbInspect.main in a child JVM on the sample data, as a user starts it. */
public class EdbInspectRunTest {
	/**
	 * Points the EDB stub at the sample data file; without this property its connect fails, as the
	 * first usage case checks.
	 */
	static final String DATA = "-Dedb.data=stubs/sample/edb.tsv";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Output folder of the latest run; each run gets a new one so files left by an earlier run
	 * cannot satisfy the asserts.
	 */
	File dir;
	String log;

	/** Runs the program with the JVM options, standard input and arguments; returns its exit status. */
	int run(List<String> opts, String input, String... args) throws Exception
	{
		// Uses the same java binary and class path as the test, so the child sees the same
		// compiled classes and stubs; JVM options must come before the main class name, hence the
		// order of the next steps.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home")+"/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(opts);
		cmd.add("EdbInspect");
		cmd.addAll(Arrays.asList(args));
		// Merging standard error into standard output puts messages such as "Config Error" and
		// "Cannot connect to EDB" into log.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing standard input after writing lets a program that reads a password see end of
		// input instead of waiting.
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// The output is read to its end before waitFor, so the child never blocks on a full output
		// pipe.
		log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	String read(String path) throws Exception
	{
		return Files.readString(new File(dir, path).toPath());
	}

	@Test
	public void writesIndexOrganizationAndPersonPages() throws Exception
	{
		dir = tmp.newFolder();
		assertEquals(log, 0, run(List.of(DATA), "", "-year", "2024", dir.getPath()));
		String index = read("index.html");
		assertTrue(index.contains("<a href=\"organization/100/summary.html\">サンプル大学</a> <span style=\"font-size:90%;\">…(4名)"));
		assertTrue(index.contains("理工学部</a> <span style=\"font-size:90%;\">…(2名)"));
		assertTrue(index.contains("医学部</a> <span style=\"font-size:90%;\">…(3名)"));
		String uss = read("organization/200/summary.uss");
		// Each person row starts a line, hence the leading newline, so the EID cannot match inside
		// another number.
		assertTrue(uss.contains("\n1001\t山田 太郎\t教授\t博士\t1\t1\t0\t0\t1\t0\t0\t0\t0\t1\t1\t0\t1\t0\t1\t0\t0\t1\t2\t1\t1\t0\t"));
		assertTrue(uss.contains("\n1002\t佐藤 花子\t准教授\t修士\t0\t1\t0\t0\t0\t1\t1\t0\t0\t0\t0\t0\t0\t0\t0\t1\t0\t0\t0\t0\t0\t1\t"));
		assertFalse(uss.contains("1004\t"));	// a member with no title is no teacher
		String tex = read("person/1001/summary.tex");
		assertTrue(tex.contains("\\定義{学位称号}{博士・博士(工学)}"));
		assertTrue(tex.contains("\\定義{後期課程の指導学生数}{2}"));
		assertTrue(read("person/1001/summary.utlf").contains("<entry path=\"著作/学術論文 (審査論文)\"><integer>2</integer></entry>"));
		String detail = read("person/1001/detail.html");
		assertTrue(detail.contains("情報工学入門"));
		assertFalse(detail.contains("並列計算機の性能評価"));	// 2015, outside the period
		// the members' works, a paper of two members counted once
		assertTrue(read("organization/100/summary.utlf").contains("<entry path=\"著作/学術論文 (審査論文)\"><integer>3</integer></entry>"));

		dir = tmp.newFolder();
		// A three-year range with -top 300 limits the index to that organization.
		assertEquals(log, 0, run(List.of(DATA), "", "-top", "300", "-year-from", "2022", "-year-to", "2024", dir.getPath()));
		assertTrue(read("index.html").contains("<a href=\"organization/300/summary.html\">医学部</a>"));
		assertFalse(read("index.html").contains("理工学部"));
		// In this mode the per-year headings are numbered (1) to (3); the -special run below
		// labels them by year instead.
		assertTrue(read("organization/300/summary.uss").contains("\t研究論文 (和文):第1著者:(1)\t研究論文 (和文):第1著者:(2)\t研究論文 (和文):第1著者:(3)\t"));
		assertTrue(read("organization/300/summary.html").contains("<thead>"));
		// the sheet: the title spans all 4+3 columns, and the 23-row works heading shares its row group with the 22 rows below
		String sheet = read("person/1001/summary.html");
		assertFalse(sheet.contains("<thead"));
		assertTrue(sheet.contains("<tr style=\"background-color:#c0c0c0;\"><td colspan=\"7\"><table"));
		String works = sheet.split("<td rowspan=\"23\"")[1];
		// Counting "<tr" by splitting gives one piece more than there are matches: "a<trb<trc"
		// splits into 3 pieces, so 2 rows.
		assertEquals(22, works.substring(0, works.indexOf("</table>")).split("<tr").length - 1);
	}

	@Test
	public void endsWithUsageWithoutDataOrDirectory() throws Exception
	{
		dir = tmp.newFolder();
		// With no data property the stub cannot connect, so the program prints the usage and exits
		// with 1.
		assertEquals(1, run(List.of(), "", dir.getPath()));
		assertTrue(log.contains("Cannot connect to EDB\nUsage: EdbInspect -version\n"));
		// startsWith shows that the usage is the first thing printed when the directory argument
		// is missing.
		assertEquals(1, run(List.of(DATA), ""));
		assertTrue(log.startsWith("Usage: EdbInspect -version\n"));
		assertEquals(1, run(List.of(DATA), "", dir.getPath()+"/none"));
		assertTrue(log.contains("/none) is not exist.\nUsage:"));
	}

	@Test
	public void configOmitsGroupsStylesAndReportsBadLines() throws Exception
	{
		dir = tmp.newFolder();
		File conf = tmp.newFile("inspect.conf");
		Files.writeString(conf.toPath(), "eid-omit\t1005\ncss\tEND\nbody { color: red; }\nEND\nbogus\tx\n"
			+"GROUP\tfile:stubs/sample/groups.utlf\njavascript\tEND\nvar x = 1;\nEND\n");
		assertEquals(log, 0, run(List.of(DATA), "", "-conf", conf.getPath(), "-year", "2024", dir.getPath()));
		// Only the bogus line is reported, so the GROUP and javascript lines were accepted.
		assertEquals(log, 1, log.split("Config Error").length - 1);
		assertTrue(log.contains("Config Error: #5 : bogus\tx\n"));
		assertFalse(new File(dir, "person/1005").exists());
		assertFalse(read("organization/300/summary.uss").contains("1005\t"));
		// Omitting 1005 drops the medical faculty from 3 members to 2.
		assertTrue(read("index.html").contains("医学部</a> <span style=\"font-size:90%;\">…(2名)"));
		// 1001 is in both member organizations of the group and is counted once
		assertTrue(read("index.html").contains("<a href=\"GROUP/1/summary.html\">Group: 医工連携</a> <span style=\"font-size:90%;\">…(3名)"));
		assertEquals(1, read("GROUP/1/summary.uss").split("\n1001\t").length - 1);
		assertTrue(read("GROUP/1/summary.utlf").contains("<entry path=\"著作/学術論文 (審査論文)\"><integer>3</integer></entry>"));
		assertEquals("body { color: red; }\n", read("css/common.css"));
		assertEquals("var x = 1;\n", read("js/common.js"));
		String page = read("person/1001/summary.html");
		// Both links go two folders up from person/1001 to the files written above.
		assertTrue(page.contains("<link rel=\"stylesheet\" href=\"../../css/common.css\">\n<script src=\"../../js/common.js\">"));
	}

	@Test
	public void specialEditionTakesSexFromRecordsBehindTheKeyStore() throws Exception
	{
		dir = tmp.newFolder();
		File ks = tmp.newFile("edb.p12");
		// An empty store saved with the password suffices here, because the EDB stub only checks
		// that it opens with that password before it reads the data file.
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		try (OutputStream out = new FileOutputStream(ks)) {
			store.store(out, "secret".toCharArray());
		}
		// The repository folder holds the personnel records that supply sex in special mode.
		List<String> opts = List.of(DATA, "-Dutlf.repository=stubs/sample/repository");
		// The password is fed through standard input after the program prints its prompt.
		assertEquals(log, 0, run(opts, "secret\n", "-special", "-pkcs12", ks.getPath(), "-year-from", "2023", "-year-to", "2024", dir.getPath()));
		assertTrue(log.contains("pkcs12 decryption password: "));
		String uss = read("organization/100/summary.uss");
		assertTrue(uss.contains("\n1001\t山田 太郎\t男性\t"));	// no record: @.sex
		assertTrue(uss.contains("\n1002\t佐藤 花子\t女性\t"));
		assertTrue(uss.contains("\n1003\tJohn Smith\t女性\t"));	// the record wins over @.sex
		assertTrue(uss.contains("\t研究論文 (和文):第1著者:(2023)\t研究論文 (和文):第1著者:(2024)\t"));
		assertTrue(read("organization/100/summary.html").contains("<td rowspan=\"2\">性別</td>"));

		File pass = tmp.newFile("pass");
		Files.writeString(pass.toPath(), "wrong\n");
		// A wrong password from the -pass file makes the key store fail to open, which ends in the
		// same connect error.
		assertEquals(1, run(opts, "", "-special", "-pkcs12", ks.getPath(), "-pass", pass.getPath(), dir.getPath()));
		assertTrue(log.contains("Cannot connect to EDB\nUsage:"));
		assertEquals(1, run(opts, "", "-special", dir.getPath()));
		assertTrue(log.contains("Special Edition needs -pkcs12 parameter\nUsage:"));
	}
}
