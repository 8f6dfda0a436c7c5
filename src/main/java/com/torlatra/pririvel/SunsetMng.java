package com.torlatra.pririvel;

import pririvel.torlatra.com.mylibrary.tools.SunsetSunriseCalculator.MINI_SUN_VALUE;
import pririvel.torlatra.com.mylibrary.tools.SunsetSunriseCalculator.QUAD_VALUE;
import com.torlatra.pririvel.data.SunsetValue;

import java.util.Date;

public class SunsetMng {

	/**
	 * 0.0174532925199433 is pi/180, so SN and CS take degrees and convert to radians.
	 */
	static double SN(double  DegIN) { return Math.sin(0.0174532925199433 *DegIN); }                // Sine in degrees
	
	static double CS(double  DegIN) { return Math.cos(0.0174532925199433 *DegIN); }                // Cosine in degrees
	
	/**
	 * Casts to int, so the value is cut toward zero: 2.7 gives 2 and -2.7 gives -2.
	 */
	private static double TRUNC(double dIn) { return (int)dIn; } 		
	
	/**
	 * Returns the Modified Julian Date of the Date's local calendar day at 0h; the time of day is
	 * ignored.
	 */
	private static double MJD(Date d){
					
		double YEAR = d.getYear() + 1900;
		double MONTH = d.getMonth() + 1;
		double DAY = d.getDate();
	    double A;
	    double B;


	    A = 10000.0 * YEAR + 100.0 * MONTH + DAY;

	    // January and February count as months 13 and 14 of the previous year, so the leap day
	    // falls at the end of the counted year.
	    if (MONTH <= 2.0) {
	      MONTH += 12.0;
	      YEAR -= 1.0;
	    }

	    // A encodes YYYYMMDD, so dates up to 1582-10-04 take the Julian-calendar branch and later
	    // dates take the Gregorian one.
	    if (A <= 15821004.1) {
	      B = -2.0+TRUNC((YEAR+4716.0)/4.0)-1179.0;
	    }
	    else {
	      B = TRUNC(YEAR/400.0)-TRUNC(YEAR/100.0)+TRUNC(YEAR/4.0);
	    }

	    A = 365.0*YEAR-679004.0;

	    return A+B+TRUNC(30.6001*(1.0+MONTH))+DAY;		
	}
	
	/**
	 * Fractional part in [0,1), also for negative input: -0.25 gives 0.75.
	 */
	private static double FRAC(double X) {
		   double Y = X - TRUNC(X);
		   if (Y < 0.) Y = Y + 1.;
		   return Y;
	}	
	
	// Low-precision solar declination (degrees) and right ascension (hours)
	private static MINI_SUN_VALUE MINI_SUN(double T) {
		   double SINEPS = 0.39778;
		   double COSEPS = 0.91748;
		   double P2 = 6.283185307;
		   double M,DL,L,SL,X,Y,Z,RHO;
		   MINI_SUN_VALUE res;

		   M  = P2*FRAC(0.993133 + 99.997361*T);
		   DL = 6893.0*Math.sin(M)+72.0*Math.sin(2.0*M);
		   L  = P2*FRAC(0.7859453 + M/P2 + (6191.2*T+DL)/1296.0e3);
		   SL = Math.sin(L);
		   X = Math.cos(L);
		   Y = COSEPS*SL;
		   Z = SINEPS*SL;
		   RHO = Math.pow(1.0-Z*Z,0.5);
		   
		   res = new MINI_SUN_VALUE();
		   res.DEC = 360.0/P2*Math.atan(Z/RHO);                       		
		   res.RA = 48.0/P2*Math.atan(Y/(X+RHO));
		   // atan yields RA in (-12,12) hours; adding 24 moves negative values into range.
		   if (res.RA < 0.0) res.RA = res.RA + 24.0;
		   return res;
	}
	
	/**
	 * Local sidereal time in hours [0,24). LAMBDA is subtracted, so longitude counts positive to
	 * the west.
	 */
	private static double LMST(double MJD, double LAMBDA) {

	   double LMST_VAL, MJD0, UT, T, GMST;
	   MJD0 = TRUNC(MJD);
	   UT = (MJD-MJD0)*24.0;
	   T = (MJD0-51544.5)/36525.0;
	   GMST = 6.697374558 + (1.0027379093 * UT)
	      + (8640184.812866 + (0.093104 - 6.2e-6*T)*T)*T/3600.0;
	   LMST_VAL = 24.0*FRAC((GMST - LAMBDA/15.0)/24.0);
	   return LMST_VAL;		
	}
	
	/**
	 * Sine of the sun's altitude at DATE plus HOUR hours. CPHI and SPHI are the precomputed cos
	 * and sin of latitude.
	 */
	private static double SIN_ALT(double DATE, double HOUR, double LAMBDA,
		        double CPHI, double SPHI) {           
		   
			   MINI_SUN_VALUE res;
			   double MJD, T, TAU;

			   MJD = DATE+HOUR/24.0;
			   T = (MJD-51544.5)/36525.0;
			   res = MINI_SUN(T);
			   TAU = 15.0*(LMST(MJD,LAMBDA)-res.RA);
			   return SN(res.DEC)*SPHI+CS(res.DEC)*CPHI*CS(TAU);
	}
	
	
	
	// Fits a parabola through three equidistant points and finds its extremum and zeros
	private static QUAD_VALUE QUAD(double YM,double Y0,double YP) {
		
		QUAD_VALUE res = new QUAD_VALUE();
		res.NZ = 0;
		double A = 0.5*(YM+YP)-Y0;
		double B = 0.5*(YP-YM);
		double C = Y0;
		res.XE = -B/(2.0*A);
		res.YE = (A*res.XE+B)*res.XE+C;
		double DIS = B*B-4.0*A*C;
		if (DIS >= 0.0) {
			double DX = 0.5*Math.pow(DIS,0.5)/Math.abs(A);
			res.ZERO1 = res.XE-DX;
			res.ZERO2 = res.XE+DX;
			if (Math.abs(res.ZERO1) <= 1.0) res.NZ++; 
			if (Math.abs(res.ZERO2) <= 1.0) res.NZ++;
			// If ZERO1 lies left of the interval, ZERO2 is copied into ZERO1, so a single root is
			// always reported in ZERO1.
			if (res.ZERO1 < -1.0) res.ZERO1 = res.ZERO2;
		}
		return res;
	}
	
	/**
	 * Formats hours as HH:MM:SS, carrying 60 s into minutes and 60 min into hours: 6.5 gives
	 * "06:30:00".
	 */
	private static String WHM(double  HRS) {

		   int  H, M, S;
		   
		   H = (int)(TRUNC(HRS));
		   M = (int)(TRUNC(60.0*(HRS-H)));
		   S = (int)(TRUNC(3600.0*(HRS-H-M/60.0)));
		   if (S >= 60) {S = 0; M=M+1;}
		   if (M >= 60) {M = 0; H=H+1;}
		   if (H >= 24) {H = 0;}
		   return (H>9?"":"0") + H + ":" + (M>9?"":"0") + M + ":" + (S>9?"":"0") + S;
	}
	
	public static SunsetValue calcSunset(Date d, double longitude, double latitude, double UTC){

		double DATE;
		double LAMBDA, PHI, SPHI, CPHI;
		double UTRISE, UTSET;
		double SINH0, Y0, Y_MINUS, Y_PLUS;
		double HOUR, ZONE;
		boolean RISE, SETT, ABOVE;
		QUAD_VALUE res;

	       // -0.8333 degrees (-50 arcmin) is the usual sunrise altitude, allowing for refraction
	       // and the solar radius.
	       SINH0 = SN(-0.8333333333333334);
	    

	    // Initialize position, date, and time zone.
	    
	   LAMBDA = longitude;
	   PHI = latitude;
	   // ZONE converts the UTC offset from hours to days, e.g. 3 becomes 0.125. Subtracting it
	   // makes HOUR a local clock hour.
	   ZONE = 1.0*UTC/24.0;
	   
	   
	   DATE = MJD(d)-ZONE;
	    
	    
	    // Initialize solar constants for target date.

	   SPHI = SN(PHI);
	   CPHI = CS(PHI);

	    // Find Sunrise and Sunset in a loop from 1 AM to 1 AM.  This algorithm will
	    // find a maximum of one sunrise and one sunset in the time interval.  It is
	    // possible to have sunset before sunrise within the 1 AM to 1 AM interval.
	    // In this case, the sunrise and sunset times have no physical relationship
	    // and the results of the calculations are unreliable. 

	    RISE  = false;
	    SETT  = false;
	    HOUR  = 1.0;
	    // The altitude at local midnight seeds the first interval and decides polar day or night
	    // when no crossing is found.
	    Y_MINUS = SIN_ALT(DATE,HOUR-1.0,LAMBDA,CPHI,SPHI)-SINH0;
	    if (Y_MINUS > 0.0) {
	    	ABOVE = true;
	    }
	    else {
	    	ABOVE = false;
	    }
	    UTRISE = 0;
	    UTSET = 0;
	    // Each pass fits HOUR-1..HOUR+1. Twelve passes cover 0..24 hours, and the loop stops early
	    // once both events are found.
	    do {
	    
		
	    	// Solar altitude over a two-hour interval, reusing the
		    // previous value in next iteration
		      
	      Y0 = SIN_ALT(DATE,HOUR,LAMBDA,CPHI,SPHI)-SINH0;
	      Y_PLUS = SIN_ALT(DATE,HOUR+1.0,LAMBDA,CPHI,SPHI)-SINH0;

	      res = QUAD(Y_MINUS,Y0,Y_PLUS);

	      // Case when one event is found in the interval
	     
	 
	      switch (res.NZ) {
	      
	        case 1:
	          // A single crossing is a rise when the interval starts below the horizon.
	          if (Y_MINUS < 0.0) {
	            UTRISE = HOUR+res.ZERO1;
	            RISE   = true;
	          }
	          else {
	            UTSET = HOUR+res.ZERO1;
	            SETT  = true;
	          }
	          break;

	        // Case when two events are found in this interval

	        case 2:
	          // A negative extremum means the sun dips below between the two roots, so the first
	          // root is the set and the second the rise.
	          if (res.YE < 0.0) {
	            UTRISE = HOUR+res.ZERO2;
	            UTSET  = HOUR+res.ZERO1;
	          }
	          else {
	            UTRISE = HOUR+res.ZERO1;
	            UTSET  = HOUR+res.ZERO2;
	          }
	          RISE = true;
	          SETT = true;
	          break;

	      }
	      
	      // The right sample becomes the next left one, so each pass calls SIN_ALT only twice.
	      Y_MINUS = Y_PLUS;
	      HOUR  = HOUR+2.0;
	    }
	    while ((HOUR < 25.0) && (!(RISE&&SETT)));
	    
	    
	    final SunsetValue sunset = new SunsetValue();
	    

	    // Only one field is set here; the other keeps SunsetValue's default.
	    if ((RISE == false) && (SETT == false)) {
	    	 if (ABOVE)
	    		 sunset.sunrise = "   always visible ";
	    	 else
	    		sunset.sunset = "  always invisible";
	    }
	    else {
		      if (RISE) {
		    	  sunset.sunrise = WHM(UTRISE);
		      }
		      else {
		    	  sunset.sunrise = "----- ";
		      }
		      if (SETT) {
		    	  sunset.sunset = WHM(UTSET);
		      }
		      else {
		    	  sunset.sunset = "----- ";
		      }
	    }
	    return sunset;
	}
	
}
