/*
 * Holds one key and its string value, an entry of _QMaps.
 */
package qreport123.com;

public class _QMap 
{
	   public String sKey;
	   public String sValue;
}
