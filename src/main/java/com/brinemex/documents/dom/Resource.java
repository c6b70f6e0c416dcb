package com.brinemex.documents.dom;

import com.brinemex.documents.enums.ResourceLoc;

import java.io.IOException;
import java.io.InputStream;

import org.openxml4j.exceptions.InvalidFormatException;

/** resource - this class is the base class for resources. */
public abstract class Resource
{
        /** Creates instance of Resource class and assigns a name to the resource
        * 
        * @param resourceName The name of the resource as a <see cref="string"/>.
        *  
        */

        static private Object lock = new Object();

        public Resource() {
        this(""); 
        }

        public Resource(String resourceName)
        {
                
                synchronized (lock)
                {
                        resourceID++;
                        resID = resourceID;
                }

                resourceStream = null;
                resourceFile = "";
                this.resourceName = resourceName;
        }

        /// resource name

        /** Returns the name of the resource
        *                   
        * @return Resource name as a <see cref="string"/>
        *  
        */

        public final String getResourceName() { return resourceName; }

        private String resourceName = "";
        /// resource name

        /** Returns a unique integer ID specified for the Resource <see cref="Resource"/> object
        *   
        * @return Resource ID as an int
        *  
        */

        public final int getResourceID() { return resID; }

        protected int resID = 0;

        private static int resourceID = 0;

        /// resource loaction

        /** Returns the location of the resource
        *  
        * @return A <see cref="ResourceLoc"/> enum indicating the resource location 
        *  
        */

        public final ResourceLoc getResourceLocation() { return resourceLocation; }

        protected ResourceLoc resourceLocation;

        /// resource stream

        
        public void setResourceStream(InputStream value)
        {
                resourceLocation = ResourceLoc.STREAM;
                resourceStream = value;
        }

        private InputStream resourceStream;

        
        public InputStream getResourceStream() throws InvalidFormatException, IOException
        {
            InputStream iStream = null;
            iStream = resourceStream; 
            return iStream;
        }

        /// resource file

        /**
     * Gets or Sets the path of the resource specified
     * 
     */

        public void setResourceFile(String value)
        {
                resourceLocation = ResourceLoc.FILE;
                resourceFile = value;
        }

        public String getResourceFile()
        {
                return resourceFile;
        }

        private String resourceFile;



}// of Resource
