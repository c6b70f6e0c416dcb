/*
 * Groups three KerningTable objects, all created in the constructor so that none starts null.
 */
package com.brinemex.xtremefontengine;

class KernPairTable
	{
		public KerningTable StartKernPair;
		public KerningTable StartKernPair0; 
		public KerningTable StartKernPair1;
		public KernPairTable()
		{	
			StartKernPair = new KerningTable();
			StartKernPair0 = new KerningTable();
			StartKernPair1 = new KerningTable();
		}
	}
