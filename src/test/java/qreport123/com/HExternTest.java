/*
 * Checks HExtern areas, which widen a report by repeating a column range once per entry of the
 * dictionary named in Dic. A FieldName class draws its entries from the query's columns, and a
 * class of Map elements draws them from key and value pairs. Fields inside an area show an entry's
 * name or value, or the record's value of the column that the entry names. The tests assert Excel
 * and HTML output for nested areas, areas over the same columns, and a repeated export of one
 * report.
 */
package qreport123.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import jxl.Sheet;

class HExternTest extends ReportTestBase {
	/**
	 * Left and Right are the first and last columns to repeat.
	 */
	private static String area(String dic, int left, int right) {
		return "<HExtern><Dic>" + dic + "</Dic><Left>" + left + "</Left><Right>" + right + "</Right></HExtern>";
	}

	/**
	 * The child HExtern names the dictionary, which ties the field to that area.
	 */
	private static String inArea(String type, String text, int col, String dic) {
		return field(type, text, col, "", "<HExtern>" + dic + "</HExtern>");
	}

	/**
	 * The FieldName class is expected to yield the query columns JAN, FEB and MAR. The area in
	 * column 2 therefore becomes three columns and moves Price to column 5.
	 */
	private static final String MONTHS = "<Table>SELECT name, qty AS jan, qty * 2 AS feb, qty * 3 AS mar, price FROM item ORDER BY id</Table>"
			+ "<HLine>0,40,80,120</HLine><Parts>"
			+ "<Part Type=\"Title\" VLine=\"0,20\"><Fields><Field Type=\"Text\" Text=\"Months\" Left=\"1\" Top=\"1\" Right=\"3\" Bottom=\"1\"/></Fields></Part>"
			+ part("Top", field("Text", "Name", 1) + inArea("ExternKeyName", "", 2, "months") + field("Text", "Price", 3))
			+ part("Body", field("Field", "name", 1) + inArea("ExternKeyValueFieldValue", "", 2, "months") + field("Field", "price", 3))
			+ "</Parts><Classes><Class FieldName=\"months\" Type=\"FieldName\" Start=\"1\" End=\"1\"/></Classes>"
			+ "<HExterns>" + area("months", 2, 2) + "</HExterns>";

	@Test
	void aCrossTabRepeatsTheAreaForEachColumnOfTheQuery() throws Exception {
		Sheet sheet = excel(read(MONTHS));
		assertEquals("Months", cell(sheet, 1, 0));
		// The title's merge over columns 1-3 has to reach column 5 once the area adds two columns.
		assertEquals(5, sheet.getMergedCells()[0].getBottomRight().getColumn());
		assertEquals(List.of("Name", "JAN", "FEB", "MAR", "Price"), List.of(cell(sheet, 1, 1), cell(sheet, 2, 1), cell(sheet, 3, 1), cell(sheet, 4, 1), cell(sheet, 5, 1)));
		// Row 4 is the third record: cat with qty 5 gives 5, 10 and 15.
		assertEquals(List.of("cat", "5", "10", "15", "0.5"), List.of(cell(sheet, 1, 4), cell(sheet, 2, 4), cell(sheet, 3, 4), cell(sheet, 4, 4), cell(sheet, 5, 4)));
		for (int col = 1; col <= 5; col++)
			assertEquals(5, sheet.getColumnView(col).getSize() / 256);
	}

	@Test
	void aNaturalMapNamesTheColumnsOfItsEntries() throws Exception {
		_Report report = read("<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80</HLine><Parts>"
				+ part("Top", inArea("ExternKeyName", "", 1, "cols") + field("Text", "end", 2))
				+ part("Body", inArea("ExternKeyValueFieldValue", "", 1, "cols") + field("Field", "id", 2))
				+ "</Parts><Classes><Class FieldName=\"cols\"><Map Key=\"Quantity\" Value=\"qty\"/><Map Key=\"Name\" Value=\"name\"/></Class></Classes>"
				+ "<HExterns>" + area("cols", 1, 1) + "</HExterns>");
		List<List<String>> rows = cells(html(report));
		// The entries keep their document order. ExternKeyName shows the key, and
		// ExternKeyValueFieldValue reads the record's column named by the value.
		assertEquals(List.of("Quantity", "Name", "end"), rows.get(0));
		assertEquals(List.of("2", "ant", "1"), rows.get(1));
	}

	@Test
	void nestedAreasRepeatTheInnerOneInEachCopyOfTheOuter() throws Exception {
		_Report report = read("<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80</HLine><Parts>"
				+ part("Top", inArea("ExternKeyName", "", 1, "outer") + inArea("ExternKeyValue", "", 2, "inner"))
				+ part("Body", inArea("ExternKeyValueFieldValue", "", 1, "outer") + inArea("ExternKeyNameFieldValue", "", 2, "inner"))
				+ "</Parts><Classes><Class FieldName=\"outer\"><Map Key=\"X\" Value=\"id\"/><Map Key=\"Y\" Value=\"qty\"/></Class>"
				+ "<Class FieldName=\"inner\"><Map Key=\"name\" Value=\"n\"/><Map Key=\"grp\" Value=\"g\"/></Class></Classes>"
				+ "<HExterns>" + area("outer", 1, 2) + area("inner", 2, 2) + "</HExterns>");
		List<List<String>> rows = cells(html(report));
		// Each outer entry, X and Y, holds a full copy of the inner area. ExternKeyValue shows the
		// inner value, and ExternKeyNameFieldValue reads the column named by the inner key.
		assertEquals(List.of("X", "n", "g", "Y", "n", "g"), rows.get(0));
		assertEquals(List.of("1", "ant", "A", "2", "ant", "A"), rows.get(1));
	}

	@Test
	void areasOverTheSameColumnsNestInTheirOrder() throws Exception {
		String xml = "<Table>SELECT * FROM item</Table><HLine>0,40</HLine><Parts>" + part("Top", inArea("ExternKeyName", "", 1, "a")) + "</Parts><Classes>";
		for (String dic : List.of("a", "b", "c"))
			xml += "<Class FieldName=\"" + dic + "\"><Map Key=\"" + dic + "1\" Value=\"\"/><Map Key=\"" + dic + "2\" Value=\"\"/></Class>";
		// Three areas of two entries each, all over column 1, nest into 2×2×2=8 cells. The timeout
		// ends the test if the widening never stops.
		String report = xml + "</Classes><HExterns>" + area("a", 1, 1) + area("b", 1, 1) + area("c", 1, 1) + "</HExterns>";
		List<String> lines = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> html(read(report)));
		// The only field names dictionary a, so the eight copies show a1 and a2 in turn.
		assertEquals(List.of("a1", "a2", "a1", "a2", "a1", "a2", "a1", "a2"), cells(lines).get(0));
	}

	@Test
	void aSecondExportDoesNotExtendTheReportAgain() throws Exception {
		_Report report = read(MONTHS);
		List<List<String>> rows = cells(html(report));
		// Row 2, after the title and Top rows, is the first record: ant, 2, 4, 6 and 1.5.
		assertEquals(List.of("ant", "2", "4", "6", "1.5"), rows.get(2));
		// A second export must reuse the widened layout rather than widen it again, so the rows
		// match and Excel still has 6 columns.
		assertEquals(rows, cells(html(report)));
		assertEquals(6, excel(report).getColumns());
	}
}
