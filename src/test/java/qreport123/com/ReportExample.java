/*
 * Loads a SQL script into an in-memory H2 database, reads a report definition, sets report
 * parameters from key=value arguments, and writes the report as an Excel file and an HTML file. It
 * exits with 2 on too few arguments and with 1 when reading the report or exporting the HTML
 * fails.
 */
package qreport123.com;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a report on an in-memory H2 database:
 * ReportExample report.xml data.sql out.xls out.html [key=value ...]
 */
public class ReportExample {
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: ReportExample <report.xml> <data.sql> <out.xls> <out.html> [key=value ...]");
			System.exit(2);
		}
		// The in-memory database lives only while this connection is open, so both exports run
		// inside the block.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:example")) {
			try (Statement st = con.createStatement()) {
				st.execute(Files.readString(Path.of(args[1])));
			}

			_Report report = new _Report();
			if (!report.ReadXMLFromFile(args[0]))
				System.exit(1);
			for (int i = 4; i < args.length; i++) {
				// Splits on the first '=', so a value may contain '='. An argument without '='
				// makes n -1, and substring throws.
				int n = args[i].indexOf('=');
				report.setParamter(args[i].substring(0, n), args[i].substring(n + 1));
			}

			_Export4Excel excel = new _Export4Excel();
			excel.setReport(report);
			excel.setConnection(con);
			excel.Export(args[2], "Report");

			_Export4Html html = new _Export4Html();
			html.setReport(report);
			html.setConnection(con);
			if (!html.Export())
				System.exit(1);
			List<String> lines = new ArrayList<String>();
			// The HTML export keeps its lines in a buffer, read here one index at a time.
			for (int i = 0; i < html.getHtmlBufferLen(); i++)
				lines.add(html.getHtmlFromBuffer(i));
			Files.write(Path.of(args[3]), lines);
		}
	}
}
