// Stand-in for the weather data of the outside weather services (Yr, wUnderground, Accuweather,
// Google, CustomWeather "MyForecast", OpenWeatherMap), which cannot be reached here: a small table
// of places and a forecast computed from the place and the date asked for. WeatherServiceStandIn
// writes it in each service's own format.
package com.torlatra.pririvel.stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class StandInWeather {

	/** One place with the names and ids each service knows it by. */
	public static final class Place {
		public final String name, region, country, countryCode, tz;
		public final double lat, lon;
		public final int utcMinutes, elevation;
		/** Yr path id, wUnderground zmw id, Accuweather city id, US zip (or null). */
		public final String yrPath, zmw, accuId, zip;

		Place(String name, String region, String country, String countryCode, String tz, double lat, double lon,
				int utcMinutes, int elevation, String yrPath, String zmw, String accuId, String zip) {
			this.name = name; this.region = region; this.country = country; this.countryCode = countryCode;
			this.tz = tz; this.lat = lat; this.lon = lon; this.utcMinutes = utcMinutes; this.elevation = elevation;
			this.yrPath = yrPath; this.zmw = zmw; this.accuId = accuId; this.zip = zip;
		}

		public ZoneOffset offset() { return ZoneOffset.ofTotalSeconds(utcMinutes * 60); }

		public LocalDateTime localNow() { return LocalDateTime.now(offset()); }

		int seed() { return (name + "|" + country).hashCode(); }
	}

	public static final List<Place> PLACES = Arrays.asList(
		new Place("Oslo", "Oslo", "Norway", "NO", "Europe/Oslo", 59.9127, 10.7461, 60, 23,
			"/place/Norway/Oslo/Oslo/Oslo/", "00000.1.01492", "eur-no-oslo", null),
		new Place("Bergen", "Hordaland", "Norway", "NO", "Europe/Oslo", 60.3913, 5.3221, 60, 12,
			"/place/Norway/Hordaland/Bergen/Bergen/", "00000.1.01317", "eur-no-bergen", null),
		new Place("London", "England", "United Kingdom", "GB", "Europe/London", 51.5085, -0.1257, 0, 25,
			"/place/United_Kingdom/England/London/", "00000.1.03772", "eur-uk-london", null),
		new Place("London", "Ontario", "Canada", "CA", "America/Toronto", 42.9834, -81.2330, -300, 251,
			"/place/Canada/Ontario/London/", "00000.1.71623", "nam-ca-london", null),
		new Place("Moscow", "Moscow", "Russia", "RU", "Europe/Moscow", 55.7522, 37.6156, 180, 144,
			"/place/Russia/Moscow/Moscow/", "00000.1.27612", "eur-ru-moscow", null),
		new Place("New York", "New York", "United States", "US", "America/New_York", 40.7143, -74.0060, -300, 57,
			"/place/United_States/New_York/New_York/", "10001.1.99999", "nam-us-new-york", "10001"),
		new Place("Sydney", "New South Wales", "Australia", "AU", "Australia/Sydney", -33.8679, 151.2073, 600, 58,
			"/place/Australia/New_South_Wales/Sydney/", "00000.1.94768", "ocn-au-sydney", null));

	/** Places whose name starts with the query's text before any comma (case-insensitive) or whose zip it is. */
	public static List<Place> search(String query) {
		List<Place> res = new ArrayList<Place>();
		String q = query == null ? "" : query;
		if (q.indexOf(',') >= 0) q = q.substring(0, q.indexOf(','));
		q = q.trim().toLowerCase(Locale.ROOT);
		if (q.length() == 0) return res;
		for (Place p : PLACES)
			if (p.name.toLowerCase(Locale.ROOT).startsWith(q) || q.equals(p.zip))
				res.add(p);
		return res;
	}

	public static Place nearest(double lat, double lon) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : PLACES) {
			double d = (p.lat - lat) * (p.lat - lat) + (p.lon - lon) * (p.lon - lon);
			if (d < bestD) { bestD = d; best = p; }
		}
		// farther than about 3 degrees is no known place
		return bestD <= 9 ? best : null;
	}

	public static Place byYrPath(String path) {
		for (Place p : PLACES) if (p.yrPath.equalsIgnoreCase(path)) return p;
		return null;
	}

	public static Place byZmw(String zmw) {
		for (Place p : PLACES) if (p.zmw.equals(zmw)) return p;
		return null;
	}

	public static Place byAccuId(String id) {
		for (Place p : PLACES) if (p.accuId.equalsIgnoreCase(id)) return p;
		return null;
	}

	/** Kinds of weather; each service writes them with its own codes. */
	public enum Cond { CLEAR, FEW_CLOUDS, PARTLY_CLOUDY, CLOUDY, LIGHT_RAIN, RAIN, THUNDER, SNOW }

	/** The weather at one place and local time. */
	public static final class Sample {
		public double tempC, pressureHpa, windMps, windDeg;
		public int humidity, uv;
		public Cond cond;

		public double tempF() { return tempC * 9 / 5 + 32; }
		public String windCode() { return compass(windDeg); }
	}

	/** A value in [0, 1) fixed by place, day and slot (SplitMix64 mixing). */
	private static double rnd(Place p, long day, int slot) {
		long z = p.seed() * 0x9E3779B97F4A7C15L + day * 0xBF58476D1CE4E5B9L + slot * 0x94D049BB133111EBL;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) / (double) (1L << 53);
	}

	/** Computed weather at the place's local date and time. */
	public static Sample at(Place p, LocalDateTime local) {
		long day = local.toLocalDate().toEpochDay();
		int slot = local.getHour() / 6;
		double hour = local.getHour() + local.getMinute() / 60.0;
		double absLat = Math.abs(p.lat);
		double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - 200) / 365.25) * (p.lat >= 0 ? 1 : -1);
		Sample s = new Sample();
		s.tempC = 27 - 0.4 * absLat + 0.2 * absLat * season + (rnd(p, day, 9) - 0.5) * 6
				+ 4 * Math.cos(2 * Math.PI * (hour - 15) / 24);
		s.tempC = Math.round(s.tempC * 10) / 10.0;
		double r = rnd(p, day, slot);
		s.cond = Cond.values()[(int) (r * 7)];
		if ((s.cond == Cond.LIGHT_RAIN || s.cond == Cond.RAIN || s.cond == Cond.THUNDER) && s.tempC <= 0) s.cond = Cond.SNOW;
		s.humidity = 45 + (int) (rnd(p, day, slot + 10) * 50);
		s.pressureHpa = Math.round((995 + rnd(p, day, slot + 20) * 35) * 10) / 10.0;
		s.windMps = Math.round((0.5 + rnd(p, day, slot + 30) * 9) * 10) / 10.0;
		s.windDeg = Math.round(rnd(p, day, slot + 40) * 3590) / 10.0 + 0.5;
		s.uv = slot == 1 || slot == 2 ? (int) (rnd(p, day, 8) * 8) : 0;
		return s;
	}

	public static Sample at(Place p, long epochSecond) {
		return at(p, LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), p.offset()));
	}

	/** Sunrise (index 0) and sunset (1) in the place's local time. */
	public static LocalTime[] sun(Place p, LocalDate date) {
		double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0));
		double cosHa = -Math.tan(Math.toRadians(p.lat)) * Math.tan(decl);
		double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
		double noon = 12 + (p.utcMinutes / 60.0 * 15 - p.lon) / 15;
		return new LocalTime[] { clock(noon - ha / 15), clock(noon + ha / 15) };
	}

	private static LocalTime clock(double hours) {
		int min = (int) Math.round(Math.max(0, Math.min(23.98, hours)) * 60);
		return LocalTime.of(min / 60, min % 60);
	}

	private static final String[] COMPASS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
		"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	public static String compass(double deg) {
		return COMPASS[(int) Math.floor(((deg % 360) + 11.25) / 22.5) % 16];
	}

	private StandInWeather() {}
}
