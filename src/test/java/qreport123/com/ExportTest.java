/*
 * Builds reports from XML fragments, runs them through the HTML and Excel exporters against the
 * test database and checks the written cells. The cases cover the layout of Title, Top, Body and
 * Bottom parts, parameters in the query and texts, each field type, value maps, the record caps,
 * aggregates and stored HTML templates. ITEMS supplies the query, column lines and parameters most
 * cases share.
 */
package qreport123.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import jxl.CellType;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;

class ExportTest extends ReportTestBase {
	/**
	 * HLine 0,40,120,200 gives three columns; maxid 99 keeps every item and who fills the title.
	 */
	private static final String ITEMS = "<Table>SELECT id, grp, name, qty, price, note FROM item WHERE id &lt;= [maxid] ORDER BY id</Table>"
			+ "<HLine>0,40,120,200</HLine><Params><Param Key=\"maxid\" Value=\"99\"/><Param Key=\"who\" Value=\"all\"/></Params>";

	/**
	 * The Bottom SumChild sits in column 3, where the Body's qty field is, so it totals qty.
	 */
	private static final String LIST = ITEMS + "<Parts>"
			+ "<Part Type=\"Title\" VLine=\"0,30\"><Fields><Field Type=\"Text\" Text=\"Items of [who]\" Left=\"1\" Top=\"1\" Right=\"3\" Bottom=\"1\" FontName=\"Arial\" FontColr=\"0XFF0000\"/></Fields></Part>"
			+ part("Top", field("Text", "No", 1) + field("Text", "Name", 2) + field("Text", "Qty", 3))
			+ part("Body", field("Number", "", 1) + field("Field", "name", 2) + field("Field", "qty", 3))
			+ part("Bottom", field("Text", "Total", 1) + field("SumChild", "", 3))
			+ "</Parts>";

	@Test
	void excelToAFileAndToAStreamHoldsTheReport() throws Exception {
		_Report report = read(LIST);
		Path file = dir.resolve("out.xls");
		_Export4Excel export = new _Export4Excel();
		export.setReport(report);
		export.setConnection(con);
		export.Export(file.toString(), "Items");
		Sheet fromFile = Workbook.getWorkbook(file.toFile()).getSheet("Items");
		Sheet fromStream = excel(report);

		for (Sheet sheet : new Sheet[] { fromFile, fromStream }) {
			// 8 rows: title, top, five bodies, bottom; the five qty values total 15.
			assertEquals(8, sheet.getRows());
			assertEquals("Items of all", cell(sheet, 1, 0));
			Range title = sheet.getMergedCells()[0];
			assertEquals(3, title.getBottomRight().getColumn());
			assertEquals("Name", cell(sheet, 2, 1));
			assertEquals("1", cell(sheet, 1, 2));
			assertEquals("ant", cell(sheet, 2, 2));
			assertEquals(CellType.NUMBER, sheet.getCell(3, 2).getType());
			assertEquals("eel", cell(sheet, 2, 6));
			assertEquals("5", cell(sheet, 1, 6));
			assertEquals("Total", cell(sheet, 1, 7));
			assertEquals("15", cell(sheet, 3, 7));
		}
	}

	@Test
	void htmlWritesOneRowForEachWrittenRow() throws Exception {
		List<String> lines = html(read(LIST));
		assertEquals("<TABLE>", lines.get(0));
		assertEquals("</TABLE>", lines.get(lines.size() - 1));
		List<List<String>> rows = cells(lines);
		assertEquals(8, rows.size());
		assertEquals(List.of("Items of all"), rows.get(0));
		assertEquals(List.of("1", "ant", "2"), rows.get(2));
		assertEquals(List.of("Total", "&nbsp;", "15"), rows.get(7));
	}

	@Test
	void parametersGoIntoTheQueryAndTheTexts() throws Exception {
		_Report report = read(LIST);
		report.setParamter("maxid", "2");
		report.setParamter("who", "Bob");
		List<List<String>> rows = cells(html(report));
		assertEquals(List.of("Items of Bob"), rows.get(0));
		// maxid 2 keeps two records, so title, top, two bodies and bottom give 5 rows, and qty 2
		// plus 3 gives the total 5.
		assertEquals(5, rows.size());
		assertEquals("5", rows.get(4).get(2));
	}

	@Test
	void eachFieldTypeGivesItsValue() throws Exception {
		_Report report = read(ITEMS.replace("0,40,120,200", "0,10,20,30,40,50,60,70,80,90") + "<Parts>"
				+ part("Body", field("Text", "[COLUMN-name]![who]", 1) + field("Field", "qty", 2) + field("Field", "price", 3, "Dot=\"0.00\"", "")
						+ field("Field", "note", 4) + field("FieldID", "2", 5) + field("SQL", "SELECT text FROM label WHERE code = '[COLUMN-grp]'", 6)
						+ field("Number", "", 7) + field("Expression", "([COLUMN-qty] + 1) * [COLUMN-price]", 8) + field("Expression", "[COLUMN-name]", 9))
				+ "</Parts>");
		report.setParamter("maxid", "2");
		List<List<String>> rows = cells(html(report));
		// FieldID 2 reads the third column, name; the expression gives (2 + 1) * 1.5 = 4.5 and (3
		// + 1) * 2 = 8, and a NULL note shows as &nbsp;.
		assertEquals(List.of("ant!all", "2", "1.50", "x", "ant", "Alpha", "1", "4.5", "ant"), rows.get(0));
		assertEquals(List.of("bee!all", "3", "2.00", "&nbsp;", "bee", "Alpha", "2", "8", "bee"), rows.get(1));

		Sheet sheet = excel(report);
		assertEquals(CellType.NUMBER, sheet.getCell(2, 0).getType());
		assertEquals(CellType.NUMBER, sheet.getCell(3, 0).getType());
		assertEquals(CellType.LABEL, sheet.getCell(5, 0).getType());
		assertEquals(CellType.NUMBER, sheet.getCell(7, 0).getType());
		assertEquals(CellType.NUMBER, sheet.getCell(8, 0).getType());
		assertEquals(CellType.LABEL, sheet.getCell(9, 0).getType());
	}

	@Test
	void valueMapsOfEachKindTranslate() throws Exception {
		_Report report = read(ITEMS + "<Parts>"
				+ part("Body", field("Field", "grp", 1, "Dictionary=\"natural\"", "") + field("Field", "grp", 2, "Dictionary=\"labels\"", "")
						+ field("Text", "QTY", 3, "Dictionary=\"columns\"", ""))
				+ "</Parts><Classes><Class FieldName=\"natural\"><Map Key=\"A\" Value=\"first\"/><Map Key=\"B\" Value=\"second\"/></Class>"
				+ "<Class FieldName=\"labels\" SQL=\"SELECT code, text FROM label\"/>"
				+ "<Class FieldName=\"columns\" Type=\"FieldName\" Start=\"1\" End=\"2\"/></Classes>");
		List<List<String>> rows = cells(html(report));
		// Each of the natural, SQL and FieldName map kinds changes the written value.
		assertEquals(List.of("first", "Alpha", "3"), rows.get(0));
		assertEquals(List.of("second", "Beta", "3"), rows.get(4));
	}

	@Test
	void maxLenStopsTheRecordsAndFinishWhenNoDataWritesNothing() throws Exception {
		String items = ITEMS.replace("0,40,120,200", "0,40");
		String parts = "<Parts>" + part("Title", field("Text", "T", 1)) + part("Body", field("Field", "name", 1))
				+ part("Bottom", field("SumChild", "", 1)) + "</Parts>";
		// MaxLen 2 leaves title, two bodies and bottom: 4 rows.
		assertEquals(4, cells(html(read(items.replace("<Table>", "<Table MaxLen=\"2\">") + parts))).size());

		_Report empty = read(items.replace("<Table>", "<Table FinishWhenNoData=\"true\">") + parts);
		empty.setParamter("maxid", "0");
		assertTrue(html(empty).isEmpty());
		assertEquals(0, excel(empty).getRows());

		_Report noData = read(items + parts);
		noData.setParamter("maxid", "0");
		// Without FinishWhenNoData an empty result still writes the title and a bottom sum of 0.
		assertEquals(List.of(List.of("T"), List.of("0")), cells(html(noData)));
	}

	@Test
	void theFreeVersionExportsAt120RecordsAndSaysSo() throws Exception {
		String xml = "<Table MaxLen=\"500\">SELECT X FROM SYSTEM_RANGE(1, [n])</Table><HLine>0,40</HLine><Parts>"
				+ part("Body", field("Field", "X", 1)) + part("Bottom", field("SumChild", "", 1)) + "</Parts>";
		String notice = "<br>免费版程序最多只可输出120行数据<br>";
		_Report report = read(xml);
		report.setParamter("n", "121");
		List<String> lines = html(report);
		// 121 records are capped at 120, plus the bottom row; the sum 1 + ... + 120 is 7260.
		assertEquals(121, cells(lines).size());
		assertEquals("7260", cells(lines).get(120).get(0));
		assertEquals(notice, lines.get(lines.size() - 1));
		assertEquals(121, excel(report).getRows());

		report.setParamter("n", "120");
		lines = html(report);
		assertEquals(121, cells(lines).size());
		// Exactly 120 records is not more than the cap, so the notice is not written.
		assertFalse(lines.contains(notice));
	}

	@Test
	void aFailingQueryReturnsFalseAndWritesNothing() throws Exception {
		_Report report = read(LIST.replace("FROM item", "FROM missing"));
		_Export4Html export = new _Export4Html();
		export.setReport(report);
		export.setConnection(con);
		// An unknown table makes the query fail, so Export returns false before any output.
		assertFalse(export.Export());
		assertEquals(0, export.getHtmlBufferLen());
		assertEquals(0, excel(report).getRows());
	}

	@Test
	void aggregatesOfTitleTopAndBottomCoverAllRecords() throws Exception {
		_Report report = read(ITEMS + "<Parts>" + part("Title", field("SumChild", "", 2)) + part("Top", field("AverageChild", "", 2, "Dot=\"0.00\"", ""))
				+ part("Body", field("Field", "name", 1) + field("Field", "price", 2))
				+ part("Bottom", field("MaxChild", "", 2) + field("MinChild", "", 3)) + "</Parts>");
		List<List<String>> rows = cells(html(report));
		// Sum of prices 9.25 and average 9.25 / 5 = 1.85, written in Title and Top only after the
		// bodies were read.
		assertEquals("9.25", rows.get(0).get(1));
		assertEquals("1.85", rows.get(1).get(1));
		// MinChild in column 3 has no numeric body field below it, so its list stays empty and it
		// shows 0.
		assertEquals(List.of("&nbsp;", "4", "0"), rows.get(7));

		Sheet sheet = excel(report);
		assertEquals("9.25", cell(sheet, 2, 0));
		assertEquals("4", cell(sheet, 2, 7));
	}

	@Test
	void storedHtmlTemplatesAreUsedUntilEmptied() throws Exception {
		_Report report = read("<HtmlTemplate>&lt;TABLE WIDTH=[WIDTH-PX] TITLE=[who]&gt;</HtmlTemplate>" + ITEMS + "<Parts>"
				+ "<Part Type=\"Body\" VLine=\"0,20\"><Fields><Field Type=\"Field\" Text=\"name\" Left=\"1\" Top=\"1\" Right=\"1\" Bottom=\"1\">"
				+ "<HtmlTemplate>&lt;rd CLASS=[COLUMN-grp]&gt;[VALUE]&lt;/TD&gt;</HtmlTemplate></Field></Fields>"
				+ "<HtmlTemplates>\n<Tr>&lt;tr ID=r[COLUMN-id]&gt;</Tr></HtmlTemplates></Part></Parts>");
		List<String> lines = html(report);
		// Table, row and cell templates have their placeholders filled from parameters and the
		// current record.
		assertEquals("<TABLE WIDTH=200 TITLE=all>", lines.get(0));
		assertEquals("<TR ID=r1>", lines.get(1));
		assertEquals("<TD CLASS=A>ant</TD>", lines.get(2));

		report.EmptyHtmlTemplateOfTable();
		report.EmptyHtmlTemplateOfTr();
		report.EmptyHtmlTemplateOfTd();
		lines = html(report);
		assertEquals("<TABLE>", lines.get(0));
		assertEquals("<TR>", lines.get(1));
		assertTrue(lines.get(2).startsWith("<TD WIDTH=40 HEIGHT=20 ALIGN=CENTER"));
	}
}
