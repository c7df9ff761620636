/*
 * Checks data sources and HTML output. The cases cover SQL fields and dictionary classes that name
 * a second connection, closing of every statement an export creates, escaping of database values
 * in HTML, the ParamOfHtml colour switches, and hex parsing of font colours. Each test relies on
 * the base class database and helpers and asserts on HTML cells or field getters.
 */
package qreport123.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SourceAndHtmlTest extends ReportTestBase {
	@Test
	void aSqlFieldAndASqlClassReadTheDataSourceTheyName() throws Exception {
		// nanoTime gives this run its own database name, separate from the base class's test
		// databases.
		String url = "jdbc:h2:mem:other" + System.nanoTime();
		try (Connection other = DriverManager.getConnection(url)) {
			other.createStatement().execute("CREATE TABLE label(code VARCHAR(10), text VARCHAR(20));"
					+ "INSERT INTO label VALUES ('A', 'Other A'), ('B', 'Other B')");
			// OtherConn registers the second database under the name "other", which the DataSource
			// attributes refer to.
			_Report report = read("<OtherConn><Conn Name=\"other\" String=\"" + url + "\"/></OtherConn>"
					+ "<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80,120</HLine><Parts>"
					+ part("Body", field("SQL", "SELECT text FROM label WHERE code = '[COLUMN-grp]'", 1, "DataSource=\"other\"", "")
							+ field("SQL", "SELECT text FROM label WHERE code = '[COLUMN-grp]'", 2)
							+ field("Field", "grp", 3, "Dictionary=\"otherLabels\"", ""))
					+ "</Parts><Classes><Class FieldName=\"otherLabels\" SQL=\"SELECT code, text FROM label\" DataSource=\"other\"/></Classes>");
			List<List<String>> rows = cells(html(report));
			// Column 1 and the dictionary column read label from "other". Column 2 has no
			// DataSource, so it reads the main database, where A's text is Alpha.
			assertEquals(List.of("Other A", "Alpha", "Other A"), rows.get(0));
			// Row 4 is the first B record.
			assertEquals(List.of("Other B", "Beta", "Other B"), rows.get(4));
		}
	}

	@Test
	void everyStatementOfAnExportIsClosedAtItsEnd() throws Exception {
		Connection database = con;
		List<Statement> statements = new ArrayList<Statement>();
		// The proxy passes every call to the real connection and records each returned Statement,
		// PreparedStatement included. closeDatabase later closes the real connection through it.
		con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			Object result = method.invoke(database, args);
			if (result instanceof Statement)
				statements.add((Statement) result);
			return result;
		});
		html(read("<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80</HLine><Parts>"
				+ part("Body", field("SQL", "SELECT text FROM label WHERE code = '[COLUMN-grp]'", 1) + field("Field", "grp", 2, "Dictionary=\"labels\"", ""))
				+ "</Parts><Classes><Class FieldName=\"labels\" SQL=\"SELECT code, text FROM label\"/></Classes>"));
		// Pins how many statements one export opens for this report. All of them must be closed
		// once Export returns.
		assertEquals(12, statements.size());
		for (Statement statement : statements)
			assertTrue(statement.isClosed());
	}

	@Test
	void valuesFromTheDataAreEscapedInTheHtml() throws Exception {
		// Puts markup characters into the names and the A key, and adds a label for the code 10,
		// which is group A's qty sum.
		con.createStatement().execute("UPDATE item SET name = '<b>&' || name; UPDATE item SET grp = '<A>' WHERE grp = 'A';"
				+ "INSERT INTO label VALUES ('10', '<i>ten</i>')");
		String html = String.join("\n", html(read("<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80,120</HLine><Parts>"
				+ part("Group", field("SumChild", "", 3, "Dictionary=\"labels\"", "")).replace("<Part ", "<Part Key=\"grp\" ")
				+ part("Body", field("Field", "grp", 1, "", "<VExtern>1</VExtern>") + field("Field", "qty", 3)
						+ field("Field", "name", 2, "", "<HtmlTemplate>&lt;TD TITLE=\"[COLUMN-name]\"&gt;[VALUE]&lt;/TD&gt;</HtmlTemplate>"))
				+ "</Parts><Classes><Class FieldName=\"labels\" SQL=\"SELECT code, text FROM label\"/></Classes>")));
		// The template's own tags stay as written, while both [COLUMN-name] and [VALUE] come out
		// escaped.
		assertTrue(html.contains("<TD TITLE=\"&lt;b&gt;&amp;ant\">&lt;b&gt;&amp;ant</TD>"));
		assertTrue(html.contains(">&lt;A&gt;</FONT></TD>"));
		// The group's SumChild of 10 is replaced through the labels dictionary, and the label is
		// escaped too.
		assertTrue(html.contains(">&lt;i&gt;ten&lt;/i&gt;</FONT></TD>"));
		// (?s) lets .* cross the joined lines. No raw b, A or i tag may remain anywhere.
		assertFalse(html.matches("(?s).*<[bAi]>.*"));
	}

	@Test
	void paramOfHtmlDropsBlackTextAndWhiteBackgroundEachByItsOwnSwitch() throws Exception {
		String xml = "<Table>SELECT * FROM item</Table><HLine>0,40</HLine><Parts>"
				+ part("Title", field("Text", "T", 1, "FontColr=\"0X000000\" BackColr=\"0XFFFFFF\"", "")) + "</Parts>";
		String both = html(read(xml)).get(2);
		assertFalse(both.contains("COLOR=\"#"));

		// Turning NoBlackColor off brings back only the black font colour.
		String black = html(read(xml + "<ParamOfHtml><NoBlackColor>false</NoBlackColor></ParamOfHtml>")).get(2);
		assertTrue(black.contains(" COLOR=\"#000000\""));
		assertFalse(black.contains("BGCOLOR"));

		// Turning NoWhiteBackColor off brings back only the white background.
		String white = html(read(xml + "<ParamOfHtml><NoWhiteBackColor>false</NoWhiteBackColor></ParamOfHtml>")).get(2);
		assertTrue(white.contains("BGCOLOR=\"#FFFFFF\""));
		assertFalse(white.contains(" COLOR=\"#000000\""));
	}

	@Test
	void fontColourComponentsAreReadAsHex() throws Exception {
		_Report report = read("<Parts>" + part("Body", field("Text", "", 1, "FontColr=\"0X12AB34\"", "") + field("Text", "", 2, "FontColr=\"0xFF0000\"", "")) + "</Parts>");
		_Field field = report.getPart(0).getField(0);
		// 0x12=18, 0xAB=171 and 0x34=52. The second field shows that the lower-case 0x prefix also
		// parses.
		assertEquals(List.of(18, 171, 52), List.of(field.getFontColorRed(), field.getFontColorGreen(), field.getFontColorBlue()));
		field = report.getPart(0).getField(1);
		assertEquals(List.of(255, 0, 0), List.of(field.getFontColorRed(), field.getFontColorGreen(), field.getFontColorBlue()));
	}
}
