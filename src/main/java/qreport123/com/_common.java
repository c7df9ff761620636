/*
 * Static helpers for a reporting program: number parsing that turns bad or empty text into zero,
 * DOM lookups that give "" or null instead of failing, string search, replace, slice and escape
 * utilities, and JDBC helpers. The ResultSet getters share one pattern: read by the trimmed column
 * label, and if the driver throws, scan the metadata column names ignoring case and reread by
 * 1-based index, ending at 0, "" or null when nothing matches. getValueFromSQL closes its own
 * statement, while CreateRecordset leaves the statement open behind the result set it returns.
 * Most failures are printed or swallowed rather than thrown.
 */
package qreport123.com;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class _common {
    public static int String2Integer(String s){
        return String2Integer(s, 10);
    }

    /**
     * Empty text gives 0 directly; unparseable text or null (a NullPointerException from length())
     * is caught, its stack trace printed and 0 returned, so a real 0 and a failure look alike.
     * Example: ("ff", 16) gives 255, ("12x", 10) gives 0.
     */
    public static int String2Integer(String s, int nRadix){
        int iResult = 0;
        try{
            if(s.length()<=0){
                return 0;
            }

            iResult = Integer.parseInt(s, nRadix);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return iResult;
    }

    /**
     * Same contract as String2Integer: "" returns 0.0, while bad text such as "1,5" or null prints
     * a stack trace and yields 0.0.
     */
    public static double String2Double(String s){
        double dbResult = 0.0;
        try{
            if(s.length()<=0){
                return 0.0;
            }

            dbResult = Double.parseDouble(s);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return dbResult;
    }

    /**
     * A missing attribute reads as "" and so becomes 0 without a stack trace; a non-numeric value
     * prints one and also gives 0.
     */
    public static int getAttribInteger(Node node, String sKey){
        String s = getAttribString(node, sKey);
        return String2Integer(s);
    }

    //-------------------------------------------------------------------------------------------
    // Get Attribute string
    //-------------------------------------------------------------------------------------------
    public static String getAttribString(Node node, String sKey){
        if(node == null)return "";

        String sName;
        String sValue;
        NamedNodeMap attributes = node.getAttributes();
        Node node1;
        
        // Linear scan with a case-sensitive exact name match; the first matching attribute wins,
        // and no match falls through to "".
        for(int i=0;i<attributes.getLength();i++){
            node1 = attributes.item(i);
            sName  = node1.getNodeName();
            sValue = node1.getNodeValue();
            if(sName.equals(sKey))return sValue;
        }
        
        return "";
    }
    
    /**
     * Uses the first element with that tag name anywhere below element (see getChildNode), not
     * only a direct child; no such node gives "".
     */
    public static String getChildValue(Element element,String sName){
        Node node = getChildNode(element, sName);
        if(node == null)return "";
        
        String s = node.getTextContent();
        // change backslash+n to newline
        s = s.replace("\\n", "\n");
        return s;
    }

    public static int getChildValueAsInteger(Element element, String sName){
        String s = getChildValue(element, sName);
        return String2Integer(s);
    }
    
    
    public static String getNodeValue(Node node){
        if(node == null)return "";
        
        String s = node.getTextContent();
        // change backslash+n to newline
        s = s.replace("\\n", "\n");
        return s;
    }

    /**
     * getElementsByTagName searches all descendants in document order, so a nested element with
     * the same name can come before a later direct child; a null element or no match gives null.
     */
    public static Node getChildNode(Element element,String sName){
        if(element==null)return null;
        NodeList childs = element.getElementsByTagName(sName);
        if(childs == null)return null;
        if(childs.getLength() == 0)return null;
        return childs.item(0);
    }
    //-------------------------------------------------------------------------------------------
    // FindString
    //-------------------------------------------------------------------------------------------
    public static boolean FindString(String s,String s1){
        // Detects an occurrence of s1 by deleting all of them and checking whether the text
        // changed; an empty s1 leaves s unchanged and so reports false.
        String sNew = s.replace(s1, "");
        if(sNew.equals(s))return false;
        return true;
    }
    
    //-------------------------------------------------------------------------------------------
    // ReplaceString
    //-------------------------------------------------------------------------------------------
    public static String ReplaceString(String s,String sKey,String sData){
        // Null text gives "", and a null key or replacement returns s untouched.
        if(s==null)return "";
        if(sKey==null)return s;
        if(sData==null)return s;
        String ss = s.replace(sKey, sData);
        // Repeats the replacement while the key still appears, which catches occurrences created
        // by a pass. Example: ("aaa", "aa", "a") gives "aa" after one pass and "a" after the
        // second.
        if(FindString(ss,sKey))return ReplaceString(ss,sKey,sData);
        return ss;
    }
    
    // a value as HTML text: & < > " and ' are written as entities
    public static String EscapeHtml(String s){
        // The ampersand is replaced first so the ampersands of entities added afterwards are not
        // escaped again; "<" becomes "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * On equal values each of these Min and Max helpers returns its second argument.
     */
    public static int Min(int end, int i){
       if(end<i)return end;
       return i;
    }
    
    public static double Max(double db0, double db1){
       if(db0>db1)return db0;
       return db1;
    }
    public static int Max(int db0, int db1){
       if(db0>db1)return db0;
       return db1;
    }
    public static double Min(double db0, double db1){
       if(db0<db1)return db0;
       return db1;
    }
    
    /**
     * Reads by trimmed column label first; if the driver throws, getFieldValueAsDate1 retries by
     * matching the name against the metadata column names. Null means no column, an error or a SQL
     * NULL.
     */
    public static java.sql.Date getFieldValueAsDate(ResultSet rs,String sFieldName){
        if(rs==null)return null;
        
        try{
            sFieldName = sFieldName.trim();
            return rs.getDate(sFieldName);
        }
        catch(SQLException e){
            return getFieldValueAsDate1(rs,sFieldName);
        }
    }
        
    public static java.sql.Date getFieldValueAsDate1(ResultSet rs,String sFieldName){
        
        try{
            ResultSetMetaData rsMe = rs.getMetaData();
            int      nTotalField = rsMe.getColumnCount();
            // field no=0,1,2,3,...,
            for (int nFieldNo = 0;nFieldNo < nTotalField;nFieldNo++){
                // JDBC columns are 1-based, hence nFieldNo+1 for both the metadata lookup and the
                // read; the first name that matches without regard to case is used.
                String s = rsMe.getColumnName(nFieldNo+1);
                if(s.equalsIgnoreCase(sFieldName)){
                    return getFieldValueAsDate(rs,nFieldNo+1);
                }
            }
            return null;
        }
        catch(SQLException e){
        }
        return null;
    }
    
    public static java.sql.Date getFieldValueAsDate(ResultSet rs,int nFieldNo){
        if(rs==null)return null;
        
        try{
            return rs.getDate(nFieldNo);
        }
        catch(SQLException e){
        }
        return null;
    }

    /**
     * Returns the first column of the first row as text: "" for no connection, no row or a SQL
     * error (the SQL is printed with the trace), and null when that cell is SQL NULL, since
     * getString is returned as is.
     */
    public static String getValueFromSQL(Connection conn,String sSQL){
        if(conn==null)return "";
        
        PreparedStatement statement1 = null;
        ResultSet rsMain = null;
        try{
            statement1 = conn.prepareStatement(sSQL,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
            rsMain = statement1.executeQuery();
            if(rsMain.next()==false)return "";
            return rsMain.getString(1);
        }
        catch(SQLException e){
            System.out.println("--error when getValueFromSQL---------------");
            System.out.println("SQL:"+sSQL);
            e.printStackTrace();
            return "";
        }
        finally{
            // Runs on every return path, including the early "" for an empty result; closing the
            // statement also closes rsMain.
            CloseStatement(statement1);
        }
    }

    // closes the statement, and with it its result set; null does nothing
    public static void CloseStatement(Statement statement){
        if(statement==null)return;
        try{
            statement.close();
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Hands back an open result set requested as scroll-sensitive and updatable; its statement is
     * not closed here, so the caller must close it, for example through rs.getStatement(). On a
     * SQL error the statement is closed and null returned.
     */
    public static ResultSet CreateRecordset(Connection conn, String sSQL){
        ResultSet rs=null;
        PreparedStatement statement1 = null;
        try{
            statement1 = conn.prepareStatement(sSQL,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
            rs = statement1.executeQuery();
            return rs;
        }
        catch(SQLException e){
            System.out.println(e.getMessage());
            e.printStackTrace();
            CloseStatement(statement1);
            return null;
        }        
    }
    
    /**
     * seps is a regular expression for String.split, so characters such as "." or "|" need
     * escaping. Trailing empty tokens are dropped: "a,b,,c" with "," gives 4 tokens (one empty),
     * "a,b,," gives 2. The list is cleared first and its new size returned.
     */
    public static int getTokens(String string,ArrayList<String> sToken,String seps){


        sToken.clear();
        String[] sary = string.split(seps);
        int n = sary.length;
        for(int i=0;i<n;i++){
            sToken.add(sary[i]);
        }
        return sToken.size();
        


    }

    /**
     * Cuts a field in up to three steps: keep the last nPos characters, then fix the text to nLen
     * characters, then pad or cut to nOutLen. A chPad of the NUL character turns all padding off.
     */
    public static String getSubString(String sText,int nPos,int nLen, int nOutLen, int nType,char chPad){
        String s = sText;
        if(nPos>0){
            // start-pos
            int nStrLen = s.length();
            // A text shorter than nPos gives "", and a 3-char text with nPos=3 stays whole.
            if(nPos > nStrLen){
                s = "";
            }
            else{
                // Takes the rightmost nPos characters; "12345" with nPos=3 gives "345".
                s = s.substring(nStrLen-nPos);
            }
        }

        if(nLen > 0){
            if( (nType == 0) && (chPad > 0) ){
                // left align
                String sPad = new StringBuilder().append(chPad).toString();
                // Appends nLen pad characters so the cut below always has enough to take; "345"
                // with nLen=5 and '*' becomes "345**".
                for(int i=0;i<nLen;i++)s = new StringBuilder().append(s).append(sPad).toString();
            }
            // Without padding (nType not 0 or chPad 0), a text shorter than nLen stays whole.
            s = s.substring(0, Min(nLen, s.length()));
        }

        if( (nOutLen>0) && (chPad > 0) ){
            String sPad = new StringBuilder().append(chPad).toString();
            // Pads with nOutLen characters and then cuts to exactly nOutLen, which also shortens a
            // longer text: "345**" with nOutLen=3 gives "345", and "34" with '*' gives "34*".
            for(int i=0;i<nOutLen;i++)s = new StringBuilder().append(s).append(sPad).toString();
            s = s.substring(0, nOutLen);
        }
        return s;
    }
    
    /**
     * A SQL NULL and the literal text "null" in any letter case both come back as ""; a driver
     * error on the label falls back to the metadata name scan.
     */
    public static String getFieldValueAsString(ResultSet rs,String sFieldName){
        if(rs==null)return "";
        
        try{
            sFieldName = sFieldName.trim();
            String  sResult = rs.getString(sFieldName);
            if(sResult==null)return "";
            if(sResult.equalsIgnoreCase("null"))sResult="";
            return sResult;
        }
        catch(SQLException e){
            return getFieldValueAsString1(rs,sFieldName);
        }
    }
        
    public static String getFieldValueAsString1(ResultSet rs,String sFieldName){
        
        try{
            ResultSetMetaData rsMe = rs.getMetaData();
            int      nTotalField = rsMe.getColumnCount();
            // field no=0,1,2,3,...,
            for (int nFieldNo = 0;nFieldNo < nTotalField;nFieldNo++){
                String s = rsMe.getColumnName(nFieldNo+1);
                if(s.equalsIgnoreCase(sFieldName)){
                    return getFieldValueAsString(rs,nFieldNo+1);
                }
            }
            return "";
        }
        catch(SQLException e){
        }
        return "";
    }
    
    /**
     * Same NULL and "null" handling as the label form; a bad index or other SQL error gives "".
     */
    public static String getFieldValueAsString(ResultSet rs,int nFieldNo){
        if(rs==null)return "";
        
        try{
            String  sResult = rs.getString(nFieldNo);
            if(sResult==null)sResult="";
            if(sResult.equalsIgnoreCase("null"))sResult="";
            
            return sResult;
        }
        catch(SQLException e){
        }
        return "";
    }

    /**
     * Per JDBC, getInt returns 0 for SQL NULL, so NULL, a real 0 and a column not found by the
     * fallback scan all give 0.
     */
    public static int getFieldValueAsInteger(ResultSet rs,String sFieldName){
        if(rs==null)return 0;
        
        try{
            sFieldName = sFieldName.trim();
            return rs.getInt(sFieldName);
        }
        catch(SQLException e){
            return getFieldValueAsInteger1(rs,sFieldName);
        }
    }
        
    public static int getFieldValueAsInteger1(ResultSet rs,String sFieldName){
        
        try{
            ResultSetMetaData rsMe = rs.getMetaData();
            int      nTotalField = rsMe.getColumnCount();
            // field no=0,1,2,3,...,
            for (int nFieldNo = 0;nFieldNo < nTotalField;nFieldNo++){
                String s = rsMe.getColumnName(nFieldNo+1);
                if(s.equalsIgnoreCase(sFieldName)){
                    return getFieldValueAsInteger(rs,nFieldNo+1);
                }
            }
            return 0;
        }
        catch(SQLException e){
        }
        return 0;
    }
    
    public static int getFieldValueAsInteger(ResultSet rs,int nFieldNo){
        if(rs==null)return 0;
        try{
            return rs.getInt(nFieldNo);
        }
        catch(SQLException e){
        }
        return 0;
    }

    /**
     * Like the integer reader: SQL NULL, a real 0.0 and an unknown column all yield 0.
     */
    public static double getFieldValueAsDouble(ResultSet rs,String sFieldName){
        if(rs==null)return 0;
        
        try{
            sFieldName = sFieldName.trim();
            return rs.getDouble(sFieldName);
        }
        catch(SQLException e){
            return getFieldValueAsDouble1(rs,sFieldName);
        }
    }
        
    public static double getFieldValueAsDouble1(ResultSet rs,String sFieldName){
        
        try{
            ResultSetMetaData rsMe = rs.getMetaData();
            int      nTotalField = rsMe.getColumnCount();
            // field no=0,1,2,3,...,
            for (int nFieldNo = 0;nFieldNo < nTotalField;nFieldNo++){
                String s = rsMe.getColumnName(nFieldNo+1);
                if(s.equalsIgnoreCase(sFieldName)){
                    return getFieldValueAsDouble(rs,nFieldNo+1);
                }
            }
            return 0;
        }
        catch(SQLException e){
        }
        return 0;
    }
    
    public static double getFieldValueAsDouble(ResultSet rs,int nFieldNo){
        if(rs==null)return 0;
        try{
            return rs.getDouble(nFieldNo);
        }
        catch(SQLException e){
        }
        return 0;
    }

    
}
