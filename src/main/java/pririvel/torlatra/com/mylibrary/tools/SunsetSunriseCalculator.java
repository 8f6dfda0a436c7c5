/*
 * Computes sunrise and sunset for one date and place by sampling the sun's altitude through the
 * local day. Calculate walks two-hour windows and calls SIN_ALT at each window's edges and middle.
 * SIN_ALT combines MINI_SUN's declination and right ascension with LMST's sidereal time. QUAD fits
 * a parabola to the three samples to locate horizon crossings, which WHM formats into a
 * SunsetValue.
 */
package pririvel.torlatra.com.mylibrary.tools;

import java.util.Calendar;
import java.util.Date;

public class SunsetSunriseCalculator
{
    /**
     * Sine of an angle given in degrees; the constant converts degrees to radians, and CS does the
     * same for cosine.
     */
    static double SN(double x)
    {
        return Math.sin(x * 0.0174532925199433d);
    }

    static double CS(double x)
    {
        return Math.cos(x * 0.0174532925199433d);
    }

    private static double TRUNC(double x)
    {
        return (int)x;
    }

    private static double MJD(Date d)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        double YEAR = cal.get(Calendar.YEAR);
        double MONTH = cal.get(Calendar.MONTH) + 1;
        double DAY = cal.get(Calendar.DAY_OF_MONTH);
        // A packs the date as YYYYMMDD so that one numeric comparison below can pick the calendar
        // rule; it is taken before January and February are shifted.
        double A = 10000.0 * YEAR + 100.0 * MONTH + DAY;

        if (MONTH <= 2.0)
        {
            MONTH += 12.0;
            YEAR -= 1.0;
        }

        // Julian / Gregorian calendar correction
        double B = 0;
        if (A <= 1.58210041E07)
        {
            B = -2.0 + TRUNC((4716.0 + YEAR) / 4.0) - 1179.0;
        }
        else
        {
            B = TRUNC(YEAR / 400.0) - TRUNC(YEAR / 100.0) + TRUNC(YEAR / 4.0);
        }

        return (365.0 * YEAR - 679004.0 + B + TRUNC(30.6001 * (1.0 + MONTH)) + DAY);
    }

    /**
     * Fractional part kept in [0, 1): for -0.25, TRUNC gives 0, d is -0.25, and 1.0 is added to
     * return 0.75.
     */
    private static double FRAC(double X)
    {
        double d = X - TRUNC(X);
        return d < 0 ? d + 1.0 : d;
    }

    /**
     * Low-precision solar position for T in Julian centuries; returns declination in degrees and
     * right ascension in hours.
     */
    private static MINI_SUN_VALUE MINI_SUN(double T)
    {
        double SINEPS = 0.39778;
        double P2 = 6.283185307;
        double COSEPS = 0.91748;
        double M = P2 * FRAC(0.993133 + 99.997361 * T), DL = 6893.0 * Math.sin(M) + 72.0 * Math.sin(2.0 * M);
        double L = P2 * FRAC(0.7859453 + M / P2 + (6191.2 * T + DL) / 1296000.0);
        double SL = Math.sin(L), X = Math.cos(L), Y = COSEPS * SL, Z = SINEPS * SL;
        double RHO = Math.pow((1.0 - Z * Z), 0.5);
        MINI_SUN_VALUE res = new MINI_SUN_VALUE();
        res.DEC = (360.0 / P2) * Math.atan(Z / RHO);
        // X, Y and Z form a unit vector, so RHO is sqrt(X*X + Y*Y) and atan(Y / (X + RHO)) is half
        // the right-ascension angle; 48/P2 doubles it and turns radians into hours, giving (-12,
        // 12), which is shifted into [0, 24) below.
        res.RA = (48.0 / P2) * Math.atan(Y / (X + RHO));


        if (res.RA < 0.0)
        {
            res.RA += 24.0;
        }

        return res;
    }

    /**
     * Local sidereal time in hours within [0, 24): UT is the day fraction times 24, and LAMBDA is
     * turned from degrees into hours by dividing by 15 before FRAC wraps the result.
     */
    private static double LMST(double MJD, double LAMBDA)
    {
        double MJD0 = TRUNC(MJD), UT = (MJD - MJD0) * 24.0, T = (MJD0 - 51544.5) / 36525.0;
        double GMST = 6.697374558 + (1.0027379093 * UT) + (8640184.812866 + (0.093104 - 0.0000062 * T) * T) * T / 3600.0;

        return 24.0 * FRAC((GMST - LAMBDA / 15.0) / 24.0);
    }

    private static double SIN_ALT(double DATE, double HOUR, double LAMBDA, double CPHI, double SPHI)
    {
        double MJD = DATE + HOUR / 24.0;
        double T = (MJD - 51544.5) / 36525.0;
        MINI_SUN_VALUE res = MINI_SUN(T);
        double TAU = 15.0 * (LMST(MJD, LAMBDA) - res.RA);
        return SN(res.DEC) * SPHI + CS(res.DEC) * CPHI * (CS(TAU));
    }


    /**
     * Fits y = A*x*x + B*x + C through samples at x = -1, 0 and +1, returning the extremum (XE,
     * YE) and the count NZ of roots within [-1, 1]. For -0.5, 0.5, 0.5: A = -0.5, B = 0.5, XE =
     * 0.5, YE = 0.625 and DIS = 1.25, so the roots are -0.618 and 1.618, NZ = 1 and ZERO1 =
     * -0.618.
     */
    private static QUAD_VALUE QUAD(double Y_MINUS, double Y_0, double Y_PLUS)
    {
        QUAD_VALUE res = new QUAD_VALUE();
        res.NZ = 0;
        double A = 0.5 * (Y_MINUS + Y_PLUS) - Y_0, B = 0.5 * (Y_PLUS - Y_MINUS), C = Y_0;
        res.XE = -B / (2.0 * A);
        res.YE = (res.XE * A + B) * res.XE + C;
        double DIS = B * B - 4.0 * A * C;

        if (DIS >= 0)
        {
            double DX = 0.5 * Math.pow(DIS, 0.5) / Math.abs(A);
            res.ZERO1 = res.XE - DX;
            res.ZERO2 = res.XE + DX;

            if (Math.abs(res.ZERO1) <= 1.0)
            {
                res.NZ++;
            }

            if (Math.abs(res.ZERO2) <= 1.0)
            {
                res.NZ++;
            }

            // When the lower root lies left of the window, ZERO1 takes the upper one, so that
            // ZERO1 holds the in-range root when NZ is 1.
            if (res.ZERO1 < -1.0)
            {
                res.ZERO1 = res.ZERO2;
            }
        }

        return res;
    }

    /**
     * Formats hours as HH:MM:SS and carries rounding overflow upward; for example, 6.5 gives
     * 06:30:00, and an hour of 24 wraps to 00.
     */
    private static String WHM(double UT)
    {
        int H = (int)TRUNC(UT);
        int M = (int)TRUNC(60.0 * (UT - H));
        int S = (int)TRUNC(3600.0 * ((UT - H) - M / 60.0));

        if (S >= 60)
        {
            M += 1;
            S = 0;
        }

        if (M >= 60)
        {
            M = 0;
            H += 1;
        }

        if (H >= 24)
        {
            H = 0;
        }

        return (H > 9 ? "" : "0") + H + ":" + (M > 9 ? "" : "0") + M + ":" + (S > 9 ? "" : "0") + S;
    }

    public static SunsetValue Calculate(Date d,double longitude, double latitude, double UTC)
    {

    /*REM ==================================================

  REM -- Compute sunrise & sunset for a given day, at given

  REM -- latitude & longitude, in time zone ZONE.

  REM ==================================================*/


        double SINH0 = SN(-50.0 / 60.0);//Sine of the sun's altitude at sunrise/sunset
        double LAMBDA = longitude;
        double PHI = latitude;
        // UTC is the zone offset in hours and becomes days here. Subtracting it makes DATE the MJD
        // of local midnight, so every HOUR below is local time.
        double ZONE = 1.0*UTC / 24.0;
        double DATE = MJD(d) - ZONE;

        double SPHI = SN(PHI);
        double CPHI = CS(PHI);
        double HOUR = 1.0;
        //Sun altitude at the start of the day relative to the horizon; positive means the sun is above it.
        double Y_MINUS = SIN_ALT(DATE, (HOUR - 1.0), LAMBDA, CPHI, SPHI) - SINH0;
        boolean ABOVE = false;
        if (Y_MINUS > 0)
        {
            ABOVE = true;
        }
        else
        {
            ABOVE = false;
        }

        boolean RISE = false;
        boolean SETT = false;
        double UTRISE = 0, UTSET = 0;

        // HOUR takes the values 1, 3, ..., 23. Each pass fits HOUR - 1, HOUR and HOUR + 1, so
        // twelve windows cover the day, and Y_PLUS is reused as the next Y_MINUS.
        while (true)
        {
            double Y_0 = SIN_ALT(DATE, HOUR, LAMBDA, CPHI, SPHI) - SINH0;
            double Y_PLUS = SIN_ALT(DATE, (HOUR + 1.0), LAMBDA, CPHI, SPHI) - SINH0;
            QUAD_VALUE res = QUAD(Y_MINUS, Y_0, Y_PLUS);
            switch (res.NZ)
            {
                case 0:
                {
                    break;
                }

                case 1:
                    if (Y_MINUS < 0.0)
                    {
                        UTRISE = HOUR + res.ZERO1;
                        RISE = true;
                    }
                    else
                    {
                        UTSET = HOUR + res.ZERO1;
                        SETT = true;
                    }
                    break;
                case 2:
                    // With two crossings, a negative extremum means the curve dips below the
                    // horizon between them, so the sun sets at the lower root and rises at the
                    // upper one.
                    if (res.YE < 0.0)
                    {
                        UTRISE = HOUR + res.ZERO2;
                        UTSET = HOUR + res.ZERO1;
                    }
                    else
                    {
                        UTRISE = HOUR + res.ZERO1;
                        UTSET = HOUR + res.ZERO2;
                    }
                    RISE = true;
                    SETT = true;
                break;
            }

            Y_MINUS = Y_PLUS;
            HOUR += 2.0;
            if (HOUR >= 25.0)
            {
                break;
            }
            // Stops once both a rise and a set have been seen; until then, a later crossing of the
            // same kind overwrites the earlier time.
            if (RISE && SETT)
            {
                break;
            }
        }

        SunsetValue sunsetValue = new SunsetValue();

        String sunrise = "";
        String sunset = "";

        if (!RISE && !SETT)
        {
            if (ABOVE)
            {
                sunrise = "   always visible ";
            }
            else
            {
                sunset = "  always invisible";
            }
        }
        else
        {
            if (RISE)
            {
                sunrise = WHM(UTRISE);
            }
            else
            {
                sunrise = "----- ";
            }

            if (SETT)
            {
                sunset = WHM(UTSET);
            }
            else
            {
                sunset = "----- ";
            }
        }
        sunsetValue.sunrise = sunrise;
        sunsetValue.sunset = sunset;
        return sunsetValue;
    }

    public static class SunsetValue
    {
        public String sunrise;
        public String sunset;
    }


    public static class MINI_SUN_VALUE
    {
        public double DEC;
        public double RA;
    }

    public static class QUAD_VALUE
    {
        public int NZ;
        public double XE;
        public double YE;
        public double ZERO1;
        public double ZERO2;

    }
}
