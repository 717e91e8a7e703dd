/*
 * Static helpers for an Android app, in three groups. The parsers turn server JSON replies shaped
 * as an object with a "data" array into model lists, using org.json or Jackson. The device readers
 * report network, SIM, battery and Wi-Fi or cell signal state. The distance code finds the
 * great-circle distance between two coordinates. The class holds no state: the parsers share
 * getSubUrl, and distanceFrom relies on deg2rad, rad2deg and round. On a JSON error each parser
 * prints the stack trace and returns either the list built so far or null, depending on the
 * method.
 */
package au.com.ci.zerorisk.tracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.model.Airport;
import au.com.ci.zerorisk.tracker.model.Alert;
import au.com.ci.zerorisk.tracker.model.Hospital;
import au.com.ci.zerorisk.tracker.model.Hotel;
import au.com.ci.zerorisk.tracker.model.News;
import au.com.ci.zerorisk.tracker.model.SOSContacts;
import au.com.ci.zerorisk.tracker.model.SafetyTip;
import au.com.ci.zerorisk.tracker.model.Training;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static boolean isEmailValid(CharSequence email) {
		if(TextUtils.isEmpty(email)) return false;
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

    /**
     * A network that is still connecting already counts as available, and no active network at all
     * gives false.
     */
    public static boolean isConnectionAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) 
        {   
            return true;
        }
        
        return false;
    }

	
	/**
	 * Lines are joined with no separator, so the line breaks are lost and "a\nb" becomes "ab". On
	 * a read error the trace is printed and the text read so far is returned. Closing the
	 * BufferedReader in the finally block also closes the given stream.
	 */
	public static String getStringFromInputStream(InputStream is) {
        
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        
        String line;
        try {
        
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        
        } catch (IOException e) { 
        	e.printStackTrace();
        } finally {
            if (br != null) {
                try { 
                    br.close(); 
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }       
        }
        
        return sb.toString();

    }
	
	
	/**
	 * Expects {"data":[...]} with one object per alert. Fields are read with optString, so a
	 * missing key gives "" rather than an exception. On a JSONException the alerts parsed before
	 * the failing element are kept and returned.
	 */
	public static ArrayList<Alert> parseAlertJson(String alertsJson) {
		
		ArrayList<Alert> listAlerts = new ArrayList<Alert>();
		
		try {
			
			JSONObject jsonAlerts = new JSONObject(alertsJson);
			JSONArray jData = jsonAlerts.getJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jAlert = jData.getJSONObject(i);

		    	Alert alert = new Alert();
		    	alert.setId(Integer.parseInt(jAlert.optString("alertId")));
		    	alert.setContent(jAlert.optString("content"));
		    	alert.setCategory(jAlert.optString("category"));
		    	alert.setRating(jAlert.optString("rating"));
		    	// Boolean.valueOf is true only for "true" in any case, so a missing key, which
		    	// reads as "", gives false.
		    	alert.setFromCommunity(Boolean.valueOf(jAlert.optString("fromCommunity")));
		    	alert.setCountry(jAlert.optString("country"));
		    	alert.setAddress(jAlert.optString("address"));
		    	// Commas are stripped before parsing, so "1,234.5" becomes 1234.5, and an empty
		    	// value becomes 0. The latitude line below follows the same rule.
		    	alert.setLongitude(new Double(jAlert.optString("longitude").isEmpty() ? "0" : jAlert.optString("longitude").replaceAll(",", "")));
		    	alert.setLatitude(new Double(jAlert.optString("latitude").isEmpty() ? "0" : jAlert.optString("latitude").replaceAll(",", "")));
		    	// The radius gets no comma stripping: an empty value becomes 0, otherwise the text
		    	// is parsed as it stands.
		    	alert.setRadius(new Double(jAlert.optString("radiusInKm").isEmpty() ? "0" : jAlert.optString("radiusInKm")));
		    	// An empty url is stored as the text "0". Any other url is cut by getSubUrl to the
		    	// part from "zero_risk/" onward.
		    	alert.setRiskAssessmentUrl(jAlert.optString("riskAssessmentUrl").isEmpty() ? "0" : getSubUrl(jAlert.optString("riskAssessmentUrl")));
		    	alert.setLastUpdateDate(jAlert.optString("lastUpdateDate"));
		    	alert.setCreateDate(jAlert.optString("createDate"));
		    	
		    	listAlerts.add(alert);
		    	
			}
			
			return listAlerts;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return listAlerts;
			
		}
		
	}
	
	
	/**
	 * Follows the same pattern as parseAlertJson, but reads "data" with optJSONArray and returns
	 * null rather than a partial list on a JSONException.
	 */
	public static ArrayList<Airport> parseAirportJson(String airportsJson) {
		
		ArrayList<Airport> listAirports = new ArrayList<Airport>();
		
		try {
			
			JSONObject jsonAirports = new JSONObject(airportsJson);
			JSONArray jData = jsonAirports.optJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jAirport = jData.getJSONObject(i);

		    	Airport airport = new Airport();
		    	airport.setAirportName(jAirport.optString("airportName"));
		    	airport.setCountry(jAirport.optString("country"));
		    	airport.setLongitude(new Double(jAirport.optString("longitude").isEmpty() ? "0" : jAirport.optString("longitude").replaceAll(",", "")));
		    	airport.setLatitude(new Double(jAirport.optString("latitude").isEmpty() ? "0" : jAirport.optString("latitude").replaceAll(",", "")));
		    	airport.setType(jAirport.optString("type"));
		    	airport.setIataCode(jAirport.optString("iataCode"));
		    	airport.setRegion(jAirport.optString("region"));
		    	airport.setMunicipality(jAirport.optString("municipality"));
		    	airport.setElevation(jAirport.optString("elevation"));
		    	airport.setContinent(jAirport.optString("continent"));
		    		
		    	listAirports.add(airport);
		    	
			}
			
			return listAirports;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return null;
			
		}
		
	}
	
	
	
	/**
	 * Uses the same "data" array pattern as parseAirportJson, with address, phone and fax fields
	 * kept as text and commas stripped from the coordinates. A JSONException gives null.
	 */
	public static ArrayList<Hospital> parseHospitalJson(String hospitalsJson) {
		
		ArrayList<Hospital> listHospitals = new ArrayList<Hospital>();
		
		try {
			
			JSONObject jsonHospitals = new JSONObject(hospitalsJson);
			JSONArray jData = jsonHospitals.optJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jHospital = jData.getJSONObject(i);

		    	Hospital hospital = new Hospital();
		    	hospital.setHospitalName(jHospital.optString("hospitalName"));
		    	hospital.setAddress1(jHospital.optString("address1"));
		    	hospital.setAddress2(jHospital.optString("address2"));
		    	hospital.setPostalCode(jHospital.optString("postalCode"));
		    	hospital.setCity(jHospital.optString("city"));
		    	hospital.setState(jHospital.optString("state"));
		    	hospital.setCountry(jHospital.optString("country"));
		    	hospital.setTel1(jHospital.optString("tel1"));
		    	hospital.setTel2(jHospital.optString("tel2"));
		    	hospital.setFax1(jHospital.optString("fax1"));
		    	hospital.setFax2(jHospital.optString("fax2"));
		    	hospital.setLongitude(new Double(jHospital.optString("longitude").isEmpty() ? "0" : jHospital.optString("longitude").replaceAll(",", "")));
		    	hospital.setLatitude(new Double(jHospital.optString("latitude").isEmpty() ? "0" : jHospital.optString("latitude").replaceAll(",", "")));
		    	
		    	listHospitals.add(hospital);
		    	
			}
			
			return listHospitals;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return null;
			
		}
		
	}
	
	/**
	 * Reads the same field set as parseHospitalJson under hotel names, and also returns null on a
	 * JSONException.
	 */
	public static ArrayList<Hotel> parseHotelJson(String hotelsJson) {
		
		ArrayList<Hotel> listHotels = new ArrayList<Hotel>();
		
		try {
			
			JSONObject jsonHotels = new JSONObject(hotelsJson);
			JSONArray jData = jsonHotels.optJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jHotel = jData.getJSONObject(i);

		    	Hotel hotel = new Hotel();
		    	hotel.setHotelName(jHotel.optString("hotelName"));
		    	hotel.setAddress1(jHotel.optString("address1"));
		    	hotel.setAddress2(jHotel.optString("address2"));
		    	hotel.setPostalCode(jHotel.optString("postalCode"));
		    	hotel.setCity(jHotel.optString("city"));
		    	hotel.setState(jHotel.optString("state"));
		    	hotel.setCountry(jHotel.optString("country"));
		    	hotel.setTel1(jHotel.optString("tel1"));
		    	hotel.setTel2(jHotel.optString("tel2"));
		    	hotel.setFax1(jHotel.optString("fax1"));
		    	hotel.setFax2(jHotel.optString("fax2"));
		    	hotel.setLongitude(new Double(jHotel.optString("longitude").isEmpty() ? "0" : jHotel.optString("longitude").replaceAll(",", "")));
		    	hotel.setLatitude(new Double(jHotel.optString("latitude").isEmpty() ? "0" : jHotel.optString("latitude").replaceAll(",", "")));
		    	
		    	listHotels.add(hotel);
		    	
			}
			
			return listHotels;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return null;
			
		}
		
	}
	
	
	
	/**
	 * Maps the "owner" key to the user, "videoLink" to the video content and "imagePath" to the
	 * image content. The promoted and emergency flags are true only for the text "true" in any
	 * case. A JSONException gives null.
	 */
	public static ArrayList<News> parseNewsJson(String newsJson) {
		
		ArrayList<News> listNews = new ArrayList<News>();
		
		try {
			
			JSONObject jsonNews = new JSONObject(newsJson);
			JSONArray jData = jsonNews.optJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jNews = jData.getJSONObject(i);

		    	News news = new News();
		    	news.setTitle(jNews.optString("title"));
		    	news.setUser(jNews.optString("owner"));
		    	news.setContent(jNews.optString("content"));
		    	news.setVideoContent(jNews.optString("videoLink"));
		    	news.setImageContent(jNews.optString("imagePath"));
		    	// An empty or missing numberOfShares counts as 0.
		    	news.setNumberOfShares(jNews.optInt("numberOfShares"));
		    	news.setCreateDate(jNews.optString("newsCreateDate"));
		    	news.setPromotedPost(Boolean.valueOf(jNews.optString("promotedPost")));
		    	news.setEmergencyPost(Boolean.valueOf(jNews.optString("emergencyPost")));
		    	
		    	listNews.add(news);
		    	
			}
			
			return listNews;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return null;
			
		}
		
	}
	

	/**
	 * Each element of "data" is taken as a plain string. On a JSONException the categories read so
	 * far are returned, which is an empty list if "data" itself was missing.
	 */
	public static ArrayList<String> parseAlertCategoryJson(String alertCategoryJson) {
		
		ArrayList<String> listAlertCategories = new ArrayList<String>();
		
		try {
			
			JSONObject jsonAlertCategories = new JSONObject(alertCategoryJson);
			JSONArray jData = jsonAlertCategories.getJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	listAlertCategories.add(jData.getString(i));
		    	
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return listAlertCategories;
		
	}


	/**
	 * Keeps each tip's title and only the part of its url from "zero_risk/" onward. A
	 * JSONException gives null.
	 */
	public static ArrayList<SafetyTip> parseSafetyTips(String safetyTipsJson) {
		
		ArrayList<SafetyTip> listSafetyTips = new ArrayList<SafetyTip>();
		
		
		try {
			
			JSONObject jsonSafetyTips = new JSONObject(safetyTipsJson);
			JSONArray jData = jsonSafetyTips.optJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				
		    	JSONObject jSafetyTip = jData.getJSONObject(i);

		    	SafetyTip safetyTip = new SafetyTip();
		    	safetyTip.setTitle(jSafetyTip.optString("title"));
		    	safetyTip.setUrl(getSubUrl(jSafetyTip.optString("url")));
		    	
		    	listSafetyTips.add(safetyTip);
		    	
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			return null;
			
		}
		
		return listSafetyTips;
		
	}
	
	
	/**
	 * Returns null when Jackson throws an IOException, which includes malformed JSON because
	 * Jackson's processing exceptions extend IOException. The "data" value must be an array of
	 * objects for the cast and loop to work.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Training> parseTraining(String trainingJson) {
		
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<LinkedHashMap<String, ArrayList<String>>> jData = new ArrayList<LinkedHashMap<String,ArrayList<String>>>();
		ArrayList<Training> listTraining = new ArrayList<Training>();
		
		
		ObjectMapper objectMapper = new ObjectMapper();
		
		HashMap<String, Object> trainingMap = null;
		
		try {
			
			// Untyped Jackson binding turns JSON objects into LinkedHashMap and arrays into
			// ArrayList, which is what the unchecked cast below relies on. Each entry needs a
			// "title" text, and "details" must be a list of objects with "title" and "url".
			trainingMap = objectMapper.readValue(trainingJson, HashMap.class);
			jData = (ArrayList<LinkedHashMap<String, ArrayList<String>>>) trainingMap.get("data");
			
			
			for (LinkedHashMap<String, ArrayList<String>> jTraining : jData) {
				
				
				Training training = new Training();
		    	// The cast to Map lets get return a plain Object, because "title" holds a String
		    	// even though the map's declared value type is a list, and toString then yields
		    	// that text.
		    	training.setTitle(((Map<?, ?>) jTraining).get("title").toString());
		    	training.setDetails(jTraining.get("details"));
		    	
		    	listTraining.add(training);
			}
			
			return listTraining;
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		
		return null;
		
	}


	/**
	 * Binds the whole reply to SOSContacts. Unknown properties are ignored, so extra fields from
	 * the server do not fail the bind. The mapping and parse exceptions are subclasses of
	 * IOException, so they must be caught before it. Any of the three gives null.
	 */
	public static SOSContacts parseSOSContact(String sosContactsJson) {
		
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			
			return objectMapper.readValue(sosContactsJson, SOSContacts.class);
			
		} catch (JsonMappingException e) {
			
			e.printStackTrace();
			
		} catch (JsonParseException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		return null;
		
		
	}


	private static String getSubUrl(String url) {
		
		// Keeps everything from the last "zero_risk/" onward. For example, "a/b/zero_risk/c.pdf"
		// becomes "zero_risk/c.pdf". A url without it is kept whole.
		int subPointer = url.lastIndexOf("zero_risk/");
		return url.substring(Math.max(subPointer, 0));
		
	}
	
	
	/**
	 * Matches when the text holds something shaped like a tag: a "<", at least one character that
	 * is not ">", then ">". For example "a <b> c" is true, while "a < b" and "<>" are false.
	 */
	public static boolean isHtml(String text) {
		
	    if(text==null || text.isEmpty())
	       return false;
	    return text.matches(".*\\<[^>]+>.*");
		
	}
	
	
	
	/**
	 * Opens the URL and decodes the stream into a Drawable on the calling thread, with "src" as
	 * the source name. An I/O failure is printed and gives null.
	 */
	public static Drawable getDrawableFromUrl(URL url) {
		
		 try {
		
		     return Drawable.createFromStream(url.openStream(), "src");

		
		 } catch (MalformedURLException e) {
			
			 e.printStackTrace();
			
		 } catch (IOException e) {
			
			 e.printStackTrace();
			 
		 }
		 
		 
		 return null;

		
	}
	
	
	
	/**
	 * Copies in 4 KiB chunks until read returns -1. Only the count actually read is written,
	 * because the last chunk is usually partial. Neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {

		
		final int BUFFER_LEN = 1024 * 4;
	    byte[] buffer = new byte[BUFFER_LEN];
	    int read;
	    while((read = in.read(buffer)) != -1) {
	    	out.write(buffer, 0, read);
	    }
	    
	}
	
	
	/**
	 * A null stream is skipped. A close failure is logged under the "ZeroRisk" tag instead of
	 * being rethrown.
	 */
	private static void closeStream(Closeable stream) {
		
		

	    try {
	    	
	    	if(stream != null) stream.close();
	    	
	    } catch (IOException ioex) {
	    	
	    	Log.e("ZeroRisk", ioex.getMessage());
	    	
	    }

	}
	
	
	/**
	 * True only when the SIM reports ready. A missing telephony service, no SIM or a locked SIM
	 * all give false.
	 */
	public static boolean isTelephonyEnabled(Context context) {
		
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		}

		return false;
		
	}
	
	
	/**
	 * A fix at exactly latitude 0 and longitude 0 is treated the same as no location.
	 */
	public static boolean isLocationNull(Location location) {
		
		return ((location == null) || ((location.getLatitude() == 0) && (location.getLongitude() == 0)));
		
	}
	
	
	/**
	 * Uses the spherical law of cosines. The central angle in degrees times 60 gives nautical
	 * miles, one per arc minute, and times 1.1515 gives statute miles. "K" converts to kilometres
	 * and "N" to nautical miles, while any other unit, null included, stays in miles. For example,
	 * points one degree of longitude apart on the equator give 69.09 miles, or 111.19 for "K".
	 */
	public static double distanceFrom(double lat1, double lon1, double lat2, double lon2, String unit) {
		
		  
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can put the cosine of two equal points just above 1, where acos has no value.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		
		  
		if ("K".equals(unit)) {
			dist = dist * 1.609344;
		} else if ("N".equals(unit)) {
			dist = dist * 0.8684;
		}
		
		  
		  return round(dist, 2);
		
	}
	
	
	private static double deg2rad(double deg) {
		
		return (deg * Math.PI / 180.0);
		
	}


	private static double rad2deg(double rad) {
		
		return (rad * 180.0 / Math.PI);
		
	}
	
	
	/**
	 * Rounds half up to the given number of decimal places and throws for a negative count. The
	 * BigDecimal is built from the exact binary value of the double, so 2.675, held as slightly
	 * less, rounds to 2.67. NaN or an infinite value makes the BigDecimal constructor throw.
	 */
	public static double round(double value, int places) {
		
		if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    
	    return bd.doubleValue();
	    
	}
	
	
	/**
	 * A null context falls back to the application context. Registering a null receiver returns
	 * the sticky battery intent without staying registered. The result is a percentage: level 45
	 * on scale 100 gives 45.0, and a missing level or scale (-1) gives 50.
	 */
	public static float getBatteryLevel(Context context) {
		
		if (context == null) context = ApplicationController.getAppContext();
		
	    int level = 0;
	    int scale = 0;
	    try {
	    	
	        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        
	    } catch (Exception e) {
	    	
	    	
	    }
	    
	    if(level == -1 || scale == -1) return 50.0f;
	    
	    return (((float)level / (float)scale) * 100.0f); 
	    
	}


	/**
	 * A null context falls back to the application context. The result is in dBm: the Wi-Fi RSSI
	 * when it is nonzero, or else the first cell's GSM strength if READ_PHONE_STATE is granted.
	 * When neither applies, 0 is returned.
	 */
	public static int getSignalStrength(Context context) {

		if (context == null) context = ApplicationController.getAppContext();
	
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int rssi = wifiInfo.getRssi();
		
		// No Wi-Fi reading: fall back to the first cell's GSM signal strength
		if(rssi == 0 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) { 
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        List<CellInfo> cells = telephonyManager.getAllCellInfo();
	        // Only a GSM first cell gives a reading; with any other cell, or none, 0 stays.
	        if (cells != null && !cells.isEmpty() && cells.get(0) instanceof CellInfoGsm) {
	            final CellInfoGsm cellinfogsm = (CellInfoGsm) cells.get(0);
	            final CellSignalStrengthGsm cellSignalStrengthGsm = cellinfogsm.getCellSignalStrength();
	            return cellSignalStrengthGsm.getDbm();
	        }
		}
		
		return rssi;
		
		
	}

}
