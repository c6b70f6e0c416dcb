/*
 * Holds the id, relationship type and target URI of one package relationship, plus a static
 * decodeString helper for XOR-masked strings.
 */
package com.brinemex.documents.ooxml;

public class OOXMLPackagePartRelationship 
{
	String relationshipType ;
	public void setId(String id) 
	{
		this.id = id;
	}
	String id;
	String targetURI;
	public static String decodeString( String str )
	{
		int len = str.length();
		char[] ca = new char[len];
		// masks applied alternately, starting from the last character
		int mask1 = (3 ^ 5) << 3 ^ 5;
		int mask2 = 4 << 4 ^ (3 ^ 5) << 1;

		int i = len - 1;
		while( i >= 0 )
		{
			ca[i] = (char) ( str.charAt( i ) ^ mask1 );
			// The early break handles odd lengths. In that case index 0 gets mask1, as the last
			// character does; for example, length 3 masks indices 2, 1 and 0 with mask1, mask2 and
			// mask1.
			if( --i < 0 )
				break;
			ca[i] = (char) ( str.charAt( i ) ^ mask2 );
			--i;
		}
		return new String( ca );
	
	}
	public void setRelationshipType(String relationshipType)
	{
		this.relationshipType = relationshipType;
	}
	
	public void setTargetURI(String tagetURI) 
	{
		this.targetURI = tagetURI;
	}
	
	public String getRelationshipType() 
	{
		return relationshipType;
	}

	public String getTargetURI() 
	{
		return targetURI;
	}

	public String getId() {
		return id;
	}

}
