/*
 * Opens a URL by reading a system property and choosing one of three launch strategies from its
 * prefix. The first calls a static single-String method found by reflection. The second runs one
 * command string with the URL appended. The third probes a list of candidate programs and starts
 * the first one found, passing the URL. Any failure is shown in a dialog rather than thrown to the
 * caller.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.pdf.readers.TtcReader;

import java.lang.reflect.Method;

import javax.swing.JOptionPane;

class BrowserLauncher {

    private static final String emptyString = "";

    public static void openURL(String url) {
        String osName = System.getProperty( TtcReader.decodeString("") );
        try {
            if (osName.startsWith( StylesParser.decodeString("") ))
            {
            	Class fileMgr = Class.forName( TtcReader.decodeString("") );
                Method showURL = fileMgr.getDeclaredMethod(StylesParser.decodeString(""),
                                                           new Class[] { String.class });
                // The receiver is null because the reflected method is invoked as a static method.
                showURL.invoke(null, new Object[] { url });
             }
            else if (osName.startsWith( TtcReader.decodeString("") ))
            {
                Runtime.getRuntime().exec( StylesParser.decodeString("") + url);

            } else { 
            	
              String[] browsers = {TtcReader.decodeString(""), StylesParser.decodeString(""), TtcReader.decodeString(""),
            			StylesParser.decodeString(""), TtcReader.decodeString(""), StylesParser.decodeString("") };
              String browser = null;
              // Stops at the first candidate whose probe process exits with 0; waitFor blocks on
              // each probe in turn.
              for (int count=0; count<browsers.length && browser==null; count++) {
            
                 Process p = Runtime.getRuntime().exec( new String[] {TtcReader.decodeString(""), 
						browsers[count]});
                 if (p.waitFor() == 0)
                    browser = browsers[count];
            }
            // When no candidate is found, the exception goes to the catch below and ends in the
            // dialog.
            if (browser == null)
            	throw new Exception( StylesParser.decodeString("") );
            else
                Runtime.getRuntime().exec(new String[]
                                                     {browser, url});
                 
            }
        }

        catch (Exception e) {
        			
            JOptionPane.showMessageDialog(null, TtcReader.decodeString("") 
                                          
				+ e.getLocalizedMessage());

       }
    } 
}
