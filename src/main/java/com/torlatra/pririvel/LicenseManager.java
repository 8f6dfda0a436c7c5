/*
 * Edition flags fixed in code decide pro, beta and store status. isPro also turns true for a
 * non-beta build when Helper.proIsSetup finds the package, while getMainClass goes by IS_PRO and
 * isBeta alone.
 */
package com.torlatra.pririvel;

public class LicenseManager 
{
	static boolean IS_PRO = true;
	static boolean IS_BETA = false;
	static boolean IS_AMAZON = false;

	public static Boolean isBeta() {
		return IS_BETA;
	}

	public static Boolean isAmazon() {
		return IS_AMAZON;
	}

	public static boolean isPro()
	{	
		if(!IS_PRO && !isBeta() && Helper.proIsSetup())
		{
			return true;
		}
		
		return IS_PRO;
	}
	
	public static boolean isFree()
	{
		return !isPro();
	}
	
	public static Class<?> getMainClass()
	{
		if (IS_PRO)
		{
			return PririVel.class;
		}
		
		if(isBeta()) {
			return com.torlatra.pririvel.beta.PririVel.class;
		}
		
		return com.torlatra.pririvel.free.PririVel.class;
	}
}
