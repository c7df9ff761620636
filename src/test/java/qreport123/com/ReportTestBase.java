package qreport123.com;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import jxl.Sheet;
import jxl.Workbook;

/** An in-memory H2 database with the items of items.sql, and the two exporters as a caller uses them. */
abstract class ReportTestBase {
	private static int dbNo = 0;
	protected Connection con;
	@TempDir
	protected Path dir;

	@BeforeEach
	void openDatabase() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:test" + (++dbNo));
		try (Statement st = con.createStatement()) {
			st.execute(Files.readString(Path.of("src/test/resources/items.sql")));
		}
	}

	@AfterEach
	void closeDatabase() throws Exception {
		con.close();
	}

	/** Reads a report from a file that holds the given elements inside <Report>. */
	protected _Report read(String xml) throws Exception {
		Path path = Files.createTempFile(dir, "report", ".xml");
		Files.writeString(path, "<Report>" + xml + "</Report>");
		_Report report = new _Report();
		assertTrue(report.ReadXMLFromFile(path.toString()));
		return report;
	}

	/** A part of one row, 20 pixels high. */
	protected static String part(String type, String fields) {
		return "<Part Type=\"" + type + "\" VLine=\"0,20\"><Fields>" + fields + "</Fields></Part>";
	}

	/** A field in one cell of row 1, with more attributes and child elements. */
	protected static String field(String type, String text, int col, String attributes, String children) {
		return String.format("<Field Type=\"%s\" Text=\"%s\" Left=\"%d\" Top=\"1\" Right=\"%d\" Bottom=\"1\" %s>%s</Field>",
				type, text, col, col, attributes, children);
	}

	protected static String field(String type, String text, int col) {
		return field(type, text, col, "", "");
	}

	protected Sheet excel(_Report report) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		_Export4Excel export = new _Export4Excel();
		export.setReport(report);
		export.setConnection(con);
		export.ExportToStream(out, "Report");
		return Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
	}

	protected List<String> html(_Report report) {
		_Export4Html export = new _Export4Html();
		export.setReport(report);
		export.setConnection(con);
		export.Export();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < export.getHtmlBufferLen(); i++)
			lines.add(export.getHtmlFromBuffer(i).trim());
		return lines;
	}

	/** The values of the HTML cells, row by row, with the tags taken out. */
	protected static List<List<String>> cells(List<String> lines) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String line : lines) {
			if (line.startsWith("<TR"))
				rows.add(new ArrayList<String>());
			else if (line.startsWith("<TD"))
				rows.get(rows.size() - 1).add(line.replaceAll("<[^>]*>", ""));
		}
		return rows;
	}

	protected static String cell(Sheet sheet, int col, int row) {
		return sheet.getCell(col, row).getContents();
	}
}
