/*
 * Checks how Group parts split the item records by key and total them. Each test builds report XML
 * with the base class helpers, reads it, and compares Excel columns and merged ranges, or HTML
 * cells, with expected values. The cases cover two group levels (grp, then sub), group rows
 * written after their records, keys cut by KeyPos and KeyLen, VExtern merges, and the order in
 * which GroupPart is called.
 */
package qreport123.com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import jxl.Range;
import jxl.Sheet;

class GroupTest extends ReportTestBase {
	/**
	 * The query is ordered by id, and the results show records with equal grp and sub values
	 * arriving together.
	 */
	private static final String ITEMS = "<Table>SELECT * FROM item ORDER BY id</Table><HLine>0,40,80,120</HLine>";

	private static String group(String key, String fields) {
		// Reuses part() and adds Key, the column whose changes open a new group, as the Part's
		// first attribute.
		return part("Group", fields).replace("<Part ", "<Part Key=\"" + key + "\" ");
	}

	/**
	 * Writes each merged range as "col,row-col,row" of its corners, so a test can compare the
	 * result with Set.of in any order.
	 */
	private static Set<String> merges(Sheet sheet) {
		Set<String> ranges = new TreeSet<String>();
		for (Range r : sheet.getMergedCells())
			ranges.add(r.getTopLeft().getColumn() + "," + r.getTopLeft().getRow() + "-" + r.getBottomRight().getColumn() + "," + r.getBottomRight().getRow());
		return ranges;
	}

	/**
	 * Reads one column top to bottom, with "" for empty cells.
	 */
	private static List<String> column(Sheet sheet, int col) {
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < sheet.getRows(); row++)
			values.add(cell(sheet, col, row));
		return values;
	}

	@Test
	void nestedGroupsTotalTheirChildrenAtEveryLevel() throws Exception {
		_Report report = read(ITEMS + "<Parts>" + part("Title", field("SumChild", "", 3))
				+ group("grp", field("Field", "grp", 1) + field("SumChild", "", 3))
				+ group("sub", field("Field", "sub", 1) + field("MaxChild", "", 3))
				+ part("Body", field("Number", "", 1) + field("Field", "name", 2) + field("Field", "qty", 3))
				+ part("Bottom", field("MinChild", "", 3)) + "</Parts>");
		Sheet sheet = excel(report);
		// Expected rows are the title, group A, sub A1 with body numbers 1 and 2, sub A2 with 1,
		// group B, sub B1 with 1 and 2, and the bottom row. Body numbering restarts in each sub.
		assertEquals(List.of("", "A", "A1", "1", "2", "A2", "1", "B", "B1", "1", "2", ""), column(sheet, 1));
		// Worked totals: A1's MaxChild is max(2,3)=3 and A2's is 5, so group A sums 3+5=8. B1's is
		// max(1,4)=4, so group B is 4. The title sums 8+4=12, and the bottom's MinChild is
		// min(8,4)=4.
		assertEquals(List.of("12", "8", "3", "2", "3", "5", "5", "4", "4", "1", "4", "4"), column(sheet, 3));

		List<List<String>> rows = cells(html(report));
		// The HTML writes an empty cell as &nbsp;.
		assertEquals(List.of("&nbsp;", "&nbsp;", "12"), rows.get(0));
		assertEquals(List.of("A", "&nbsp;", "8"), rows.get(1));
		assertEquals(List.of("A2", "&nbsp;", "5"), rows.get(5));
		assertEquals(List.of("&nbsp;", "&nbsp;", "4"), rows.get(11));
	}

	@Test
	void aGroupWrittenAfterItsRecordsAndTheMergedRunsOfItsBody() throws Exception {
		// WriteGroupToTop 0 puts each group row after its records. The Text field's [COLUMN-grp]
		// is filled with the group's key.
		_Report report = read(ITEMS + "<OtherParam><WriteGroupToTop>0</WriteGroupToTop></OtherParam><Parts>"
				+ group("grp", "<Field Type=\"Text\" Text=\"sum [COLUMN-grp]\" Left=\"1\" Top=\"1\" Right=\"2\" Bottom=\"1\"/>" + field("SumChild", "", 3))
				+ part("Body", field("Field", "grp", 1, "", "<VExtern>1</VExtern>") + field("Field", "sub", 2, "", "<VExtern>2</VExtern>") + field("Field", "qty", 3))
				+ "</Parts>");
		Sheet sheet = excel(report);
		assertEquals(List.of("A", "", "", "sum A", "B", "", "sum B"), column(sheet, 1));
		assertEquals(List.of("A1", "", "A2", "", "B1", "", ""), column(sheet, 2));
		// Sum A is 2+3+5=10 and sum B is 1+4=5, using the qty values shown in the HTML rows.
		assertEquals("10", cell(sheet, 3, 3));
		assertEquals("5", cell(sheet, 3, 6));
		// Column 1 merges each grp run (A over rows 0-2, B over 4-5). VExtern 2 merges equal sub
		// runs (A1 over rows 0-1, B1 over 4-5), and each group row merges its text over columns
		// 1-2.
		assertEquals(Set.of("1,0-1,2", "2,0-2,1", "1,3-2,3", "1,4-1,5", "2,4-2,5", "1,6-2,6"), merges(sheet));

		List<String> lines = html(report);
		assertEquals(List.of(List.of("A", "A1", "2"), List.of("3"), List.of("A2", "5"), List.of("sum A", "10"),
				List.of("B", "B1", "1"), List.of("4"), List.of("sum B", "5")), cells(lines));
		// Merges become ROWSPAN in the HTML, so later rows of a run carry fewer TD cells.
		assertEquals("<TD ROWSPAN=3 ALIGN=CENTER BGCOLOR=\"\"><FONT FACE=\"\" SIZE=3 COLOR=\"\">A</FONT></TD>", lines.get(2));
		assertEquals("<TD ROWSPAN=2 ALIGN=CENTER BGCOLOR=\"\"><FONT FACE=\"\" SIZE=3 COLOR=\"\">A1</FONT></TD>", lines.get(3));
	}

	@Test
	void aKeyCutByKeyLenAndAMergedGroupFieldThatSwallowsTheBody() throws Exception {
		_Report report = read(ITEMS + "<Parts>"
				+ group("sub", field("Field", "sub", 1, "", "<VExtern>1</VExtern>") + field("AverageChild", "", 3)).replace("<Part ", "<Part KeyLen=\"1\" ")
				+ part("Body", field("Number", "", 1) + field("Field", "name", 2) + field("Field", "qty", 3)) + "</Parts>");
		Sheet sheet = excel(report);
		// The group field's merge runs over all seven rows, including the second group row, so
		// only A1 is visible.
		assertEquals(List.of("A1", "", "", "", "", "", ""), column(sheet, 1));
		assertEquals(List.of("", "ant", "bee", "cat", "", "dog", "eel"), column(sheet, 2));
		// AverageChild gives (1+4)/2=2.5 for the second group. The first is (2+3+5)/3, which the
		// HTML shows as the full double 3.3333333333333335.
		assertEquals("2.5", cell(sheet, 3, 4));
		assertEquals(Set.of("1,0-1,6"), merges(sheet));

		List<List<String>> rows = cells(html(report));
		assertEquals(List.of("A1", "&nbsp;", "3.3333333333333335"), rows.get(0));
		// The Number cell lies under the rowspan, so each body row holds only name and qty.
		assertEquals(List.of("ant", "2"), rows.get(1));
		assertEquals(7, rows.size());
	}

	@Test
	void aKeyCutFromTheWholeTextOrLongerThanTheText() throws Exception {
		// Each setting is expected to group exactly like grp. The second uses a KeyLen longer than
		// the one-letter grp values.
		for (String[] key : new String[][] { { "sub", "KeyPos=\"2\" KeyLen=\"1\"" }, { "grp", "KeyLen=\"2\"" } }) {
			_Report report = read(ITEMS + "<Parts>" + group(key[0], field("SumChild", "", 3)).replace("<Part ", "<Part " + key[1] + " ")
					+ part("Body", field("Field", "qty", 3)) + "</Parts>");
			// Group rows come first: 10 for A over 2, 3, 5, then 5 for B over 1, 4.
			assertEquals(List.of("10", "2", "3", "5", "5", "1", "4"), column(excel(report), 3));
		}
	}

	@Test
	void withoutGroupsTheMergesCoverAllRecords() throws Exception {
		_Report report = read(ITEMS + "<Parts>" + part("Body", field("Field", "grp", 1, "", "<VExtern>1</VExtern>")
				+ field("Field", "grp", 2, "", "<VExtern>2</VExtern>") + field("Field", "name", 3)) + "</Parts>");
		Sheet sheet = excel(report);
		// With no group to bound it, VExtern 1 merges column 1 over all five records, while
		// VExtern 2 still splits where A changes to B.
		assertEquals(Set.of("1,0-1,4", "2,0-2,2", "2,3-2,4"), merges(sheet));
		assertEquals(List.of("A", "", "", "B", ""), column(sheet, 2));
		assertEquals(List.of(List.of("A", "A", "ant"), List.of("bee"), List.of("cat"), List.of("B", "dog"), List.of("eel")), cells(html(report)));
	}

	@Test
	void groupPartIsCalledAsEachGroupOpensWithTheKeysSoFar() throws Exception {
		List<String> opened = new ArrayList<String>();
		_Export4Html export = new _Export4Html() {
			@Override
			protected void GroupPart(_Part pPart, _TempValue pTempValue, ArrayList<String> aryGroupKeys) {
				opened.add(pPart.getKey() + pTempValue.nLogicLineNo + aryGroupKeys);
			}
		};
		export.setReport(read(ITEMS + "<Parts>" + group("grp", "") + group("sub", "") + part("Body", "") + "</Parts>"));
		export.setConnection(con);
		export.Export();
		// The line number counts groups within their parent, so sub restarts at 1 under B. The key
		// list grows from the outer group inward.
		assertEquals(List.of("grp1[A]", "sub1[A, A1]", "sub2[A, A2]", "grp2[B]", "sub1[B, B1]"), opened);
	}
}
