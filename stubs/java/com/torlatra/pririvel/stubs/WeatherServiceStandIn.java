// Stand-in for the outside services the app calls, which cannot be reached here: Yr (www.yr.no),
// wUnderground (cache.weather-proxy.example, autocomplete.wunderground.com, api.wunderground.com),
// Accuweather (www.accuweather.com/m), Google weather (www.google.com/ig/api), CustomWeather
// "MyForecast" (xml.customweather.com), the version file (www.vendor.example/downloads) and
// OpenWeatherMap (api.openweathermap.org). One HTTP server on 127.0.0.1:80 answers them all by the
// Host header, in the format each provider parses, from the places and the computed forecast of
// StandInWeather. stubs/hosts maps the host names to 127.0.0.1 (-Djdk.net.hosts.file).
package com.torlatra.pririvel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlatra.pririvel.stubs.StandInWeather.Cond;
import com.torlatra.pririvel.stubs.StandInWeather.Place;
import com.torlatra.pririvel.stubs.StandInWeather.Sample;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WeatherServiceStandIn {

	// One server holds port 80 for every test JVM and class loader on the machine; the others
	// stand by to take the port over when its owner ends. Settings therefore go to whichever
	// server listens, as requests to http://localhost/standin/set.
	private static volatile int version = Integer.getInteger("standin.version", 1);
	private static volatile String versionName = System.getProperty("standin.versionName", "1.0");
	private static volatile long cacheDelayMs = 0;
	private static HttpServer server = null;
	private static Thread standby = null;

	/** Starts the server once; a no-op when it is already running (here or elsewhere on the machine). */
	public static synchronized void start() throws IOException {
		if (server != null || standby != null) return;
		if (bind()) return;
		standby = new Thread(() -> {
			try {
				while (!bind()) Thread.sleep(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "weather-stand-in-standby");
		standby.setDaemon(true);
		standby.start();
	}

	private static boolean bind() throws IOException {
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return false;
		}
		s.createContext("/", WeatherServiceStandIn::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "weather-stand-in");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
		return true;
	}

	/** The version the version file announces (default 1, "1.0"; also -Dstandin.version, -Dstandin.versionName). */
	public static void setVersion(int code, String name) throws IOException {
		set("version=" + code + "&versionName=" + URLEncoder.encode(name, "UTF-8"));
	}

	/** Makes the wUnderground cache host answer only after this delay (0 = at once). */
	public static void setCacheDelay(long ms) throws IOException {
		set("cacheDelayMs=" + ms);
	}

	private static void set(String query) throws IOException {
		for (int i = 0; ; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/standin/set?" + query).openConnection();
				if (c.getResponseCode() != 200) throw new IOException("stand-in refused " + query);
				c.getInputStream().close();
				return;
			} catch (java.net.ConnectException e) {
				if (i == 20) throw e; // no server now: a standing-by one takes the port over at once
				try { Thread.sleep(50); } catch (InterruptedException ie) { throw new IOException(ie); }
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Weather services stand-in on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ dispatch

	private static void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			while (in.read() != -1) { }
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if (host.equals("cache.weather-proxy.example")) {
				if (cacheDelayMs > 0) Thread.sleep(cacheDelayMs);
				int slash = path.indexOf('/', 1);
				if (slash < 0) { send(ex, 404, "text/plain", "not found"); return; }
				host = path.substring(1, slash);
				path = path.substring(slash);
			}
			String[] res = answer(host, path, query == null ? "" : query);
			if (res == null) send(ex, 404, "text/html", "<html><body>Not found</body></html>");
			else send(ex, 200, res[0], res[1]);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** {content type, body}, or null for an unknown address. */
	private static String[] answer(String host, String path, String query) throws Exception {
		Map<String, String> q = params(query);
		switch (host) {
		case "localhost":
			if (!path.equals("/standin/set")) return null;
			if (q.containsKey("version")) version = Integer.parseInt(q.get("version"));
			if (q.containsKey("versionname")) versionName = q.get("versionname");
			if (q.containsKey("cachedelayms")) cacheDelayMs = Long.parseLong(q.get("cachedelayms"));
			return new String[] { "text/plain", "ok" };
		case "www.yr.no":
			if (path.equalsIgnoreCase("/soek/soek.aspx")) return html(yrSearch(q.get("sted")));
			if (path.endsWith("forecast.xml")) {
				Place p = StandInWeather.byYrPath(decode(path.substring(0, path.length() - "forecast.xml".length())));
				return p == null ? null : xml(yrForecast(p));
			}
			return null;
		case "autocomplete.wunderground.com":
			return path.equals("/aq") ? xml(wuSearch(q.get("query"))) : null;
		case "api.wunderground.com":
			// This stub ignores the key segment and the feature names in the path and always
			// returns location, current conditions and ten hourly days together. The real
			// wUnderground API answers only the features requested and returns an error for an
			// unknown key.
			return path.startsWith("/api/") ? xml(wuForecast(decode(path))) : null;
		case "www.accuweather.com":
			if (path.equalsIgnoreCase("/m/MultipleLocations.aspx")) return html(accuSearch(q.get("loc")));
			if (path.matches("(?i)/m/Details\\d\\.aspx")) {
				Place p = StandInWeather.byAccuId(q.get("cityid"));
				int day = Integer.parseInt(path.replaceAll("\\D", "")) - 1;
				return p == null ? null : html(accuDetails(p, day));
			}
			if (path.equalsIgnoreCase("/m/Hourly.aspx")) {
				Place p = StandInWeather.byAccuId(q.get("cityid"));
				return p == null ? null : html(accuHourly(p, Integer.parseInt(q.get("hour"))));
			}
			return null;
		case "www.google.com":
			return path.equals("/ig/api") ? xml(google(q.get("weather"))) : null;
		case "xml.customweather.com":
			return path.equals("/xml") ? xml(customWeather(q)) : null;
		case "www.vendor.example":
			if (path.equals("/downloads/PririVel.ver") || path.equals("/downloads/PririVelBeta.ver"))
				return new String[] { "text/plain", version + "\n" + versionName + "\n" };
			return null;
		case "api.openweathermap.org":
			if (!path.equals("/data/2.5/forecast")) return null;
			// The real OpenWeatherMap API refuses a request without a valid appid, accepts a city
			// given as q= instead of lat and lon, and honours units and cnt. This stub checks no
			// key, ignores units and cnt, and fails with a 500 when lat or lon is missing.
			Place p = StandInWeather.nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
			// The real API returns a forecast for any coordinates on Earth. This stub answers
			// "city not found" whenever no table place lies within about 3 degrees.
			return p == null ? new String[] { "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}" }
					: new String[] { "application/json", openWeatherMap(p) };
		default:
			return null;
		}
	}

	private static String[] html(String body) { return new String[] { "text/html", body }; }

	private static String[] xml(String body) { return new String[] { "text/xml", body }; }

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> res = new HashMap<String, String>();
		for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) res.put(part.substring(0, eq).toLowerCase(Locale.ROOT), decode(part.substring(eq + 1)));
		}
		return res;
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String f1(double v) { return String.format(Locale.US, "%.1f", v); }

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	// ------------------------------------------------------------------ Yr

	private static final int[] YR_SYMBOL = { 1, 2, 3, 4, 5, 9, 6, 13 };
	private static final String[] YR_NAME = { "Clear sky", "Fair", "Partly cloudy", "Cloudy", "Rain showers", "Rain",
		"Rain showers with thunder", "Snow" };

	/** Search page: one cell per line, rows numbered 1, 2, ... as YrProvider reads them. */
	private static String yrSearch(String name) {
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html>\n<html>\n<head>\n<title>Search - yr.no</title>\n</head>\n<body>\n");
		b.append("<table class=\"yr-table yr-table-search-results\">\n<thead>\n<tr>\n<th>#</th>\n<th>Name</th>\n")
			.append("<th>Elevation</th>\n<th>Type</th>\n<th>Region</th>\n<th>Country</th>\n</tr>\n</thead>\n<tbody>\n");
		int n = 1;
		for (Place p : StandInWeather.search(name)) {
			b.append("<tr>\n<td>").append(n++).append("</td>\n<td>\n");
			b.append("<a href=\"").append(p.yrPath).append("\" title=\"").append(esc(p.name)).append("\">")
				.append(esc(p.name)).append("</a></td>\n");
			b.append("<td>").append(p.elevation).append(" m</td>\n");
			b.append("<td>").append(p.name.equals(p.region) ? "Capital" : "City").append("</td>\n");
			b.append("<td><a href=\"").append(p.yrPath.substring(0, p.yrPath.indexOf('/', 7) + 1))
				.append("\" title=\"").append(esc(p.region)).append("\">").append(esc(p.region)).append("</a></td>\n");
			b.append("<td><img src=\"http://fil.nrk.no/contentfile/web/icons/flags/")
				.append(p.countryCode.toLowerCase(Locale.ROOT)).append(".png\" alt=\"").append(esc(p.country))
				.append("\" /></td>\n</tr>\n");
		}
		b.append("</tbody>\n</table>\n<div class=\"yr-footer\">\n</div>\n</body>\n</html>\n");
		return b.toString();
	}

	/** forecast.xml: one element per line, 6-hour periods in local time from the current one. */
	private static String yrForecast(Place p) {
		LocalDateTime now = p.localNow();
		LocalDate today = now.toLocalDate();
		LocalTime[] sun = StandInWeather.sun(p, today);
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata>\n  <location>\n");
		b.append("    <name>").append(esc(p.name)).append("</name>\n    <type>City</type>\n");
		b.append("    <country>").append(esc(p.country)).append("</country>\n");
		b.append("    <timezone id=\"").append(p.tz).append("\" utcoffsetMinutes=\"").append(p.utcMinutes).append("\" />\n");
		b.append("    <location altitude=\"").append(p.elevation).append("\" latitude=\"").append(p.lat)
			.append("\" longitude=\"").append(p.lon).append("\" geobase=\"geonames\" />\n  </location>\n");
		b.append("  <meta>\n    <lastupdate>").append(ISO.format(now.withMinute(0).withSecond(0).withNano(0)))
			.append("</lastupdate>\n  </meta>\n");
		b.append("  <sun rise=\"").append(ISO.format(today.atTime(sun[0]))).append("\" set=\"")
			.append(ISO.format(today.atTime(sun[1]))).append("\" />\n");
		b.append("  <forecast>\n    <tabular>\n");
		LocalDateTime from = today.atStartOfDay().plusHours(now.getHour() / 6 * 6);
		for (; from.isBefore(today.plusDays(9).atStartOfDay()); from = from.plusHours(6)) {
			Sample s = StandInWeather.at(p, from.plusHours(3));
			b.append("      <time from=\"").append(ISO.format(from)).append("\" to=\"").append(ISO.format(from.plusHours(6)))
				.append("\" period=\"").append(from.getHour() / 6).append("\">\n");
			int c = s.cond.ordinal();
			b.append("        <symbol number=\"").append(YR_SYMBOL[c]).append("\" numberEx=\"").append(YR_SYMBOL[c])
				.append("\" name=\"").append(YR_NAME[c]).append("\" var=\"").append(YR_SYMBOL[c]).append("\" />\n");
			b.append("        <precipitation value=\"").append(c >= 4 ? f1(1 + c - 4) : "0").append("\" />\n");
			b.append("        <windDirection deg=\"").append(f1(s.windDeg)).append("\" code=\"").append(s.windCode())
				.append("\" name=\"").append(s.windCode()).append("\" />\n");
			b.append("        <windSpeed mps=\"").append(f1(s.windMps)).append("\" name=\"Breeze\" />\n");
			b.append("        <temperature unit=\"celsius\" value=\"").append(Math.round(s.tempC)).append("\" />\n");
			b.append("        <pressure unit=\"hPa\" value=\"").append(f1(s.pressureHpa)).append("\" />\n");
			b.append("      </time>\n");
		}
		b.append("    </tabular>\n  </forecast>\n</weatherdata>\n");
		return b.toString();
	}

	// ------------------------------------------------------------------ wUnderground

	private static final String[] WU_ICON = { "clear", "mostlysunny", "partlycloudy", "cloudy", "chancerain", "rain",
		"tstorms", "snow" };
	private static final String[] WU_TEXT = { "Clear", "Mostly Sunny", "Partly Cloudy", "Overcast", "Chance of Rain",
		"Rain", "Thunderstorm", "Snow" };

	private static String wuSearch(String name) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULTS>\n");
		for (Place p : StandInWeather.search(name)) {
			String title = p.zip != null && p.zip.equals(name == null ? null : name.trim())
					? p.zip + " - " + p.name + ", " + p.region
					: p.name + ", " + p.country;
			b.append("  <result>\n    <name>").append(esc(title)).append("</name>\n    <type>city</type>\n");
			b.append("    <c>").append(p.countryCode).append("</c>\n    <zmw>").append(p.zmw).append("</zmw>\n");
			b.append("    <tz>").append(p.tz).append("</tz>\n    <l>/q/zmw:").append(p.zmw).append("</l>\n");
			b.append("    <lat>").append(p.lat).append("</lat>\n    <lon>").append(p.lon).append("</lon>\n  </result>\n");
		}
		return b.append("</RESULTS>\n").toString();
	}

	/** geolookup/conditions/hourly10day for "/q/zmw:ID" or "/q/lat,lon". */
	private static String wuForecast(String path) {
		int q = path.indexOf("/q/");
		String key = q < 0 ? "" : path.substring(q + 3).replaceFirst("\\.xml$", "");
		Place p = null;
		if (key.startsWith("zmw:")) p = StandInWeather.byZmw(key.substring(4));
		else if (key.matches("-?[\\d.]+,-?[\\d.]+"))
			p = StandInWeather.nearest(Double.parseDouble(key.split(",")[0]), Double.parseDouble(key.split(",")[1]));
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
		b.append("  <version>0.1</version>\n");
		if (p == null)
			return b.append("  <error>\n    <type>querynotfound</type>\n    <description>No cities match your search query</description>\n  </error>\n</response>\n").toString();
		b.append("  <location>\n    <type>CITY</type>\n    <country>").append(p.countryCode).append("</country>\n");
		b.append("    <city>").append(esc(p.name)).append("</city>\n    <tz_long>").append(p.tz).append("</tz_long>\n");
		b.append("    <lat>").append(p.lat).append("</lat>\n    <lon>").append(p.lon).append("</lon>\n");
		b.append("    <zip>").append(p.zip == null ? "00000" : p.zip).append("</zip>\n  </location>\n");
		LocalDateTime now = p.localNow();
		Sample c = StandInWeather.at(p, now);
		String off = p.offset().getId().equals("Z") ? "+0000" : p.offset().getId().replace(":", "");
		b.append("  <current_observation>\n    <observation_time_rfc822>")
			.append(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss", Locale.US).format(now.withNano(0)))
			.append(' ').append(off).append("</observation_time_rfc822>\n");
		b.append("    <weather>").append(WU_TEXT[c.cond.ordinal()]).append("</weather>\n");
		b.append("    <temp_f>").append(f1(c.tempF())).append("</temp_f>\n    <temp_c>").append(f1(c.tempC)).append("</temp_c>\n");
		b.append("    <relative_humidity>").append(c.humidity).append("%</relative_humidity>\n");
		b.append("    <wind_dir>").append(c.windCode()).append("</wind_dir>\n");
		b.append("    <wind_kph>").append(f1(c.windMps * 3.6)).append("</wind_kph>\n");
		b.append("    <wind_gust_kph>").append(f1(c.windMps * 5.4)).append("</wind_gust_kph>\n");
		b.append("    <pressure_mb>").append(Math.round(c.pressureHpa)).append("</pressure_mb>\n");
		b.append("    <UV>").append(c.uv).append("</UV>\n    <icon>").append(WU_ICON[c.cond.ordinal()]).append("</icon>\n");
		b.append("  </current_observation>\n  <hourly_forecast>\n");
		long start = (System.currentTimeMillis() / 3600000L + 1) * 3600L;
		for (int i = 0; i < 240; i++) {
			long epoch = start + i * 3600L;
			LocalDateTime t = LocalDateTime.ofEpochSecond(epoch, 0, p.offset());
			Sample s = StandInWeather.at(p, epoch);
			b.append("    <forecast>\n      <FCTTIME>\n        <hour>").append(t.getHour()).append("</hour>\n");
			b.append("        <epoch>").append(epoch).append("</epoch>\n      </FCTTIME>\n");
			b.append("      <temp>\n        <english>").append(Math.round(s.tempF())).append("</english>\n        <metric>")
				.append(Math.round(s.tempC)).append("</metric>\n      </temp>\n");
			b.append("      <condition>").append(WU_TEXT[s.cond.ordinal()]).append("</condition>\n");
			b.append("      <icon>").append(WU_ICON[s.cond.ordinal()]).append("</icon>\n");
			b.append("      <wspd>\n        <english>").append(Math.round(s.windMps * 2.237)).append("</english>\n        <metric>")
				.append(Math.round(s.windMps * 3.6)).append("</metric>\n      </wspd>\n");
			b.append("      <wdir>\n        <dir>").append(s.windCode()).append("</dir>\n        <degrees>")
				.append(Math.round(s.windDeg)).append("</degrees>\n      </wdir>\n");
			b.append("      <uvi>").append(s.uv).append("</uvi>\n      <humidity>").append(s.humidity).append("</humidity>\n");
			b.append("      <mslp>\n        <english>").append(String.format(Locale.US, "%.2f", s.pressureHpa * 0.02953))
				.append("</english>\n        <metric>").append(Math.round(s.pressureHpa)).append("</metric>\n      </mslp>\n");
			b.append("    </forecast>\n");
		}
		return b.append("  </hourly_forecast>\n</response>\n").toString();
	}

	// ------------------------------------------------------------------ Accuweather

	private static final int[] ACCU_DAY_ICON = { 1, 2, 3, 7, 12, 18, 15, 22 };
	private static final int[] ACCU_NIGHT_ICON = { 33, 34, 35, 38, 39, 40, 42, 44 };
	private static final String[] ACCU_TEXT = { "Sunny", "Mostly sunny", "Partly sunny", "Cloudy", "Showers", "Rain",
		"Thunderstorms", "Snow" };
	private static final String[] ACCU_NIGHT_TEXT = { "Clear", "Mostly clear", "Partly cloudy", "Cloudy", "Showers",
		"Rain", "Thunderstorms", "Snow" };

	private static String accuPage(String body) {
		return "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\">\n<html>\n<head>\n<title>AccuWeather.com</title>\n</head>\n<body>\n"
				+ body + "</body>\n</html>\n";
	}

	private static String accuSearch(String name) {
		StringBuilder b = new StringBuilder("<div class=\"title\">Select a location</div>\n");
		for (Place p : StandInWeather.search(name))
			b.append("<div><a href=\"/m/Details1.aspx?cityid=").append(p.accuId).append("\">").append(esc(p.name))
				.append(", ").append(esc(p.region)).append(", ").append(esc(p.country)).append("</a></div>\n");
		return accuPage(b.toString());
	}

	private static String deg(double c) { return Math.round(c) + "&deg;C"; }

	/** Details page of one day: day part, "linebu", night part, "linebk". */
	private static String accuDetails(Place p, int day) {
		LocalDate date = p.localNow().toLocalDate().plusDays(day);
		Sample d = StandInWeather.at(p, date.atTime(14, 0));
		Sample n = StandInWeather.at(p, date.plusDays(1).atTime(2, 0));
		LocalTime[] sun = StandInWeather.sun(p, date);
		StringBuilder b = new StringBuilder();
		b.append("<div class=\"city\">").append(esc(p.name)).append("</div>\n");
		b.append("<span id=\"ctl00_Date\">").append(DateTimeFormatter.ofPattern("EEEE, MMM d", Locale.US).format(date)).append("</span>\n");
		b.append("<div class=\"daypart\">Day</div>\n");
		b.append("<img src=\"/m/images/icons/").append(ACCU_DAY_ICON[d.cond.ordinal()]).append(".png\" alt=\"\" />\n");
		b.append("<span id=\"ctl00_High\">").append(deg(d.tempC)).append("</span>\n");
		b.append("<span id=\"ctl00_CurText\">").append(ACCU_TEXT[d.cond.ordinal()]).append("</span>\n");
		b.append("<span id=\"ctl00_Winds\">Winds: ").append(d.windCode()).append(' ').append(Math.round(d.windMps * 3.6)).append(" km/h</span>\n");
		b.append("<span id=\"ctl00_Gusts\">Gusts: ").append(Math.round(d.windMps * 5.4)).append(" km/h</span>\n");
		b.append("<img src=\"/m/images/indexes/Bars/5/").append(Math.min(9, d.uv)).append(".png\" alt=\"UV\" />\n");
		b.append("<span id=\"ctl00_Sunrise\"> ").append(sun[0]).append("</span>\n");
		b.append("<div class=\"linebu\"></div>\n");
		b.append("<div class=\"daypart\">Night</div>\n");
		b.append("<img src=\"/m/images/icons/").append(ACCU_NIGHT_ICON[n.cond.ordinal()]).append(".png\" alt=\"\" />\n");
		b.append("<span id=\"ctl00_Low\">").append(deg(n.tempC)).append("</span>\n");
		b.append("<span id=\"ctl00_TextN\">").append(ACCU_NIGHT_TEXT[n.cond.ordinal()]).append("</span>\n");
		b.append("<span id=\"ctl00_WindsN\">Winds: ").append(n.windCode()).append(' ').append(Math.round(n.windMps * 3.6)).append(" km/h</span>\n");
		b.append("<span id=\"ctl00_GustsN\">Gusts: ").append(Math.round(n.windMps * 5.4)).append(" km/h</span>\n");
		b.append("<span id=\"ctl00_SunsetN\"> ").append(sun[1]).append("</span>\n");
		b.append("<div class=\"linebk\"></div>\n");
		return accuPage(b.toString());
	}

	/** Hourly page: "hour" counts from today's midnight, so 2 * 24 + 21 is 21:00 the day after tomorrow. */
	private static String accuHourly(Place p, int hour) {
		LocalDateTime t = p.localNow().toLocalDate().atStartOfDay().plusHours(hour);
		Sample s = StandInWeather.at(p, t);
		boolean night = t.getHour() < 6 || t.getHour() > 18;
		StringBuilder b = new StringBuilder();
		b.append("<span id=\"ctl00_Time\">").append(DateTimeFormatter.ofPattern("EEE, MMM d HH:mm", Locale.US).format(t)).append("</span>\n");
		b.append("<img src=\"/m/images/icons/").append((night ? ACCU_NIGHT_ICON : ACCU_DAY_ICON)[s.cond.ordinal()]).append(".png\" alt=\"\" />\n");
		b.append("<span id=\"ctl00_lT\">").append(deg(s.tempC)).append("</span>\n");
		b.append("<span id=\"ctl00_H\">Humidity: ").append(s.humidity).append("%</span>\n");
		b.append("<span id=\"ctl00_W\">Wind: ").append(s.windCode()).append(' ').append(Math.round(s.windMps * 3.6)).append(" km/h</span>\n");
		b.append("<span id=\"ctl00_UV\">UV: ").append(s.uv).append("</span>\n");
		b.append("<div class=\"linebu\"></div>\n");
		return accuPage(b.toString());
	}

	// ------------------------------------------------------------------ Google

	private static final String[] GOOGLE_ICON = { "sunny", "mostly_sunny", "partly_cloudy", "cloudy", "chance_of_rain",
		"rain", "thunderstorm", "snow" };
	private static final String[] GOOGLE_TEXT = { "Clear", "Mostly Sunny", "Partly Cloudy", "Cloudy", "Chance of Rain",
		"Rain", "Thunderstorm", "Snow" };

	/** ig/api for ",,,LAT_E6,LON_E6" or a place name: the whole reply on one line, no blanks between elements. */
	private static String google(String weather) {
		Place p = null;
		String w = weather == null ? "" : weather.trim();
		if (w.startsWith(",,,")) {
			String[] ll = w.substring(3).split(",");
			p = StandInWeather.nearest(Long.parseLong(ll[0].trim()) / 1e6, Long.parseLong(ll[1].trim()) / 1e6);
		} else {
			List<Place> found = StandInWeather.search(w.split(",")[0]);
			p = found.isEmpty() ? null : found.get(0);
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather module_id=\"0\" tab_id=\"0\" mobile_row=\"0\" mobile_zipped=\"1\" row=\"0\" section=\"0\" >");
		if (p == null) return b.append("<problem_cause data=\"\"/></weather></xml_api_reply>").toString();
		LocalDateTime now = p.localNow();
		b.append("<forecast_information><city data=\"").append(esc(p.name + ", " + p.region)).append("\"/>");
		b.append("<postal_code data=\"").append(esc(w)).append("\"/><latitude_e6 data=\"\"/><longitude_e6 data=\"\"/>");
		b.append("<forecast_date data=\"").append(now.toLocalDate()).append("\"/>");
		b.append("<current_date_time data=\"").append(now.withNano(0)).append("\"/><unit_system data=\"SI\"/></forecast_information>");
		Sample c = StandInWeather.at(p, now);
		b.append("<current_conditions><condition data=\"").append(GOOGLE_TEXT[c.cond.ordinal()]).append("\"/>");
		b.append("<temp_f data=\"").append(Math.round(c.tempF())).append("\"/><temp_c data=\"").append(Math.round(c.tempC)).append("\"/>");
		b.append("<humidity data=\"Humidity: ").append(c.humidity).append("%\"/>");
		b.append("<icon data=\"/ig/images/weather/").append(GOOGLE_ICON[c.cond.ordinal()]).append(".gif\"/>");
		b.append("<wind_condition data=\"Wind: ").append(c.windCode()).append(" at ").append(Math.round(c.windMps * 2.237))
			.append(" mph\"/></current_conditions>");
		for (int i = 0; i < 4; i++) {
			LocalDate d = now.toLocalDate().plusDays(i);
			Sample hi = StandInWeather.at(p, d.atTime(15, 0));
			Sample lo = StandInWeather.at(p, d.atTime(4, 0));
			b.append("<forecast_conditions><day_of_week data=\"")
				.append(d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.US)).append("\"/>");
			b.append("<low data=\"").append(Math.round(Math.min(lo.tempC, hi.tempC))).append("\"/><high data=\"")
				.append(Math.round(Math.max(lo.tempC, hi.tempC))).append("\"/>");
			b.append("<icon data=\"/ig/images/weather/").append(GOOGLE_ICON[hi.cond.ordinal()]).append(".gif\"/>");
			b.append("<condition data=\"").append(GOOGLE_TEXT[hi.cond.ordinal()]).append("\"/></forecast_conditions>");
		}
		return b.append("</weather></xml_api_reply>").toString();
	}

	// ------------------------------------------------------------------ CustomWeather (MyForecast)

	private static final int[] CW_ICON = { 1, 2, 3, 25, 18, 19, 23, 30 };
	private static final String[] CW_TEXT = { "Clear", "Mostly sunny", "Partly cloudy", "Overcast", "Light rain", "Rain",
		"Thunderstorms", "Snow" };

	private static String cwAttrs(Sample s) {
		return " description=\"" + CW_TEXT[s.cond.ordinal()] + "\" wind_short=\"" + s.windCode() + "\" humidity=\""
				+ s.humidity + "\" icon=\"" + CW_ICON[s.cond.ordinal()] + "\"";
	}

	/** products current_conditions, expanded_forecast, detailed_forecast; by name= or latitude/longitude. */
	private static String customWeather(Map<String, String> q) {
		Place p = null;
		if (q.containsKey("name")) {
			List<Place> found = StandInWeather.search(q.get("name").split(",")[0]);
			p = found.isEmpty() ? null : found.get(0);
		} else if (q.containsKey("latitude") && q.containsKey("longitude")) {
			p = StandInWeather.nearest(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
		}
		String product = q.get("product");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (p == null || product == null)
			return b.append("<cw_error>Exception: location not found</cw_error>\n").toString();
		String report = "<report product=\"" + product + "\" city_name=\"" + esc(p.name) + "\" state_name=\"" + esc(p.region)
				+ "\" country_name=\"" + esc(p.country) + "\" latitude=\"" + p.lat + "\" longitude=\"" + p.lon + "\">\n";
		LocalDateTime now = p.localNow();
		LocalDate today = now.toLocalDate();
		switch (product) {
		case "current_conditions": {
			Sample s = StandInWeather.at(p, now);
			b.append(report).append("<observation temperature=\"").append(f1(s.tempC)).append('"').append(cwAttrs(s))
				.append(" pressure=\"").append(f1(s.pressureHpa)).append("\" />\n");
			break;
		}
		case "expanded_forecast":
			b.append(report);
			for (int i = 0; i < 7; i++) {
				LocalDate d = today.plusDays(i);
				Sample hi = StandInWeather.at(p, d.atTime(15, 0));
				Sample lo = StandInWeather.at(p, d.plusDays(1).atTime(4, 0));
				b.append("<forecast iso8601=\"").append(ISO.format(d.atStartOfDay())).append("\" high_temp=\"")
					.append(f1(Math.max(hi.tempC, lo.tempC))).append("\" low_temp=\"").append(f1(Math.min(hi.tempC, lo.tempC)))
					.append("\" uv_index=\"").append(hi.uv).append('"').append(cwAttrs(hi)).append(" />\n");
			}
			break;
		case "detailed_forecast": {
			b.append(report);
			// segments M (6-12), A (12-18), E (18-24) of a date, then N (0-6) dated the next day
			LocalDateTime t = today.atTime(now.getHour() < 6 ? 6 : now.getHour() / 6 * 6, 0);
			for (; t.isBefore(today.plusDays(5).atStartOfDay()); t = t.plusHours(6)) {
				String seg = t.getHour() == 6 ? "M" : t.getHour() == 12 ? "A" : t.getHour() == 18 ? "E" : "N";
				Sample s = StandInWeather.at(p, t.plusHours(3));
				b.append("<forecast segment=\"").append(seg).append("\" iso8601=\"").append(ISO.format(t))
					.append("\" temperature=\"").append(f1(s.tempC)).append('"').append(cwAttrs(s)).append(" />\n");
			}
			break;
		}
		default:
			return b.append("<cw_error>Exception: unknown product</cw_error>\n").toString();
		}
		return b.append("</report>\n").toString();
	}

	// ------------------------------------------------------------------ OpenWeatherMap

	private static final int[] OWM_ID = { 800, 801, 802, 804, 500, 501, 211, 601 };
	private static final String[] OWM_MAIN = { "Clear", "Clouds", "Clouds", "Clouds", "Rain", "Rain", "Thunderstorm", "Snow" };
	private static final String[] OWM_TEXT = { "clear sky", "few clouds", "scattered clouds", "overcast clouds",
		"light rain", "moderate rain", "thunderstorm", "snow" };
	private static final String[] OWM_ICON = { "01", "02", "03", "04", "10", "10", "11", "13" };
	private static final int[] OWM_CLOUDS = { 0, 20, 50, 90, 75, 90, 90, 90 };
	private static final double[] OWM_RAIN = { 0, 0, 0, 0, 2.5, 12.5, 22.5, 0 };

	/** 5 day / 3 hour forecast, times in UTC (dt_txt). */
	private static String openWeatherMap(Place p) {
		StringBuilder b = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[");
		long start = (System.currentTimeMillis() / 10800000L + 1) * 10800L;
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (int i = 0; i < 40; i++) {
			long dt = start + i * 10800L;
			Sample s = StandInWeather.at(p, dt);
			int c = s.cond.ordinal();
			boolean day = LocalDateTime.ofEpochSecond(dt, 0, p.offset()).getHour() / 6 % 3 != 0;
			if (i > 0) b.append(',');
			// Temperatures here are always in Celsius, whatever units asks for. The real API gives
			// Kelvin when units is not set.
			b.append("{\"dt\":").append(dt).append(",\"main\":{\"temp\":").append(f1(s.tempC)).append(",\"temp_min\":")
				.append(f1(s.tempC - 0.5)).append(",\"temp_max\":").append(f1(s.tempC + 0.5)).append(",\"pressure\":")
				.append(f1(s.pressureHpa)).append(",\"humidity\":").append(s.humidity).append("},");
			b.append("\"weather\":[{\"id\":").append(OWM_ID[c]).append(",\"main\":\"").append(OWM_MAIN[c])
				.append("\",\"description\":\"").append(OWM_TEXT[c]).append("\",\"icon\":\"").append(OWM_ICON[c])
				.append(day ? 'd' : 'n').append("\"}],");
			b.append("\"clouds\":{\"all\":").append(OWM_CLOUDS[c]).append("},\"wind\":{\"speed\":").append(f1(s.windMps))
				.append(",\"deg\":").append(f1(s.windDeg)).append("},");
			b.append("\"rain\":{").append(OWM_RAIN[c] > 0 ? "\"3h\":" + f1(OWM_RAIN[c]) : "").append("},");
			b.append("\"snow\":{").append(s.cond == Cond.SNOW ? "\"3h\":4.5" : "").append("},");
			b.append("\"dt_txt\":\"").append(fmt.format(LocalDateTime.ofEpochSecond(dt, 0, ZoneOffset.UTC))).append("\"}");
		}
		b.append("],\"city\":{\"name\":\"").append(p.name).append("\",\"coord\":{\"lat\":").append(p.lat).append(",\"lon\":")
			.append(p.lon).append("},\"country\":\"").append(p.countryCode).append("\"}}");
		return b.toString();
	}

	private WeatherServiceStandIn() {}
}
