/*
 * Public-field record: sDic, left and right bounds, layer number, parent link.
 */
package qreport123.com;

public class _HExtern {
	public String sDic;
	public int nLeft = 0;
	public int nRight = 0;
	public int nLayerNo = 0;
	public _HExtern pParent = null;
}
