/*
 * Converts between JSON text and model objects with Gson. Every method builds a fresh Gson from
 * createDateAdapter, so all reads share the same handling of Date and Calendar fields, and nothing
 * is cached between calls. The list and map readers pass a TypeToken so Gson knows the element
 * type of the generic collection, which a plain Class cannot carry.
 */
package it.reply.leonardo.mobile.utils;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.model.TipoClusterBean;
import it.reply.leonardo.mobile.model.TreeNodeBean;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	
	/**
	 * Ritorna la stringa json dell'oggetto
	 */
	public static String toJson(Object o){
		// Only deserializers are registered in createDateAdapter, so Date fields are written in
		// Gson's default form, not in dd/MM/yyyy.
		Gson gson = createDateAdapter();
		String jsonString = gson.toJson(o);
		return jsonString;
	}

	/**
	 * Ritorna l'oggetto letto dalla stringa json
	 */
	public static Object toObject(String json,Class<?> c){
		Gson gson = createDateAdapter();
		// The result is an instance of c typed as Object, so the caller must cast it; malformed
		// JSON makes Gson throw JsonSyntaxException.
		Object o = gson.fromJson(json, c);
		return o;
	}

	
	/**
	 * Ritorna lista Resource da oggetto json
	 */
	public static List<Resource> toResourceList(String json){
		Gson gson = createDateAdapter();
		// The anonymous TypeToken subclass captures List<Resource> at compile time; the other list
		// readers below repeat the same pattern for their own element types.
		Type listType = new TypeToken<List<Resource>>(){}.getType();
		List<Resource> list = gson.fromJson(json, listType);
		return list;
	}
	
	
	/**
	 * Ritorna lista TreeNode da oggetto json
	 */
	public static List<TreeNodeBean> toTreeNodeList(String json){
		Gson gson = createDateAdapter();
		Type listType = new TypeToken<List<TreeNodeBean>>(){}.getType();
		List<TreeNodeBean> list = gson.fromJson(json, listType);
		return list;
	}
	
	
	/**
	 * Ritorna lista bollettini da oggetto json
	 */
	public static List<OggBollettinoBean> toBollettiniList(String json){
		Gson gson = createDateAdapter();
		Type listType = new TypeToken<List<OggBollettinoBean>>(){}.getType();
		List<OggBollettinoBean> list = gson.fromJson(json, listType);
		return list;
	}
	
	
	/**
	 * Ritorna lista beni da oggetto json
	 */
	public static List<BeneBollettinoBean> toBeniList(String json){
		Gson gson = createDateAdapter();
		Type listType = new TypeToken<List<BeneBollettinoBean>>(){}.getType();
		List<BeneBollettinoBean> list = gson.fromJson(json, listType);
		return list;
	}
	
	
	
	/**
	 * Ritorna lista TipoClusterBean da oggetto json
	 */
	public static List<TipoClusterBean> toClusterList(String json){
		Gson gson = createDateAdapter();
		Type listType = new TypeToken<List<TipoClusterBean>>(){}.getType();
		List<TipoClusterBean> list = gson.fromJson(json, listType);
		return list;
	}
	
	
	/**
	 * Ritorna la HashMap
	 */
	public static Map<String, Object> toHashMap(String json){
		Gson gson = createDateAdapter();
		// With Object as the value type, Gson fills values with its own defaults: JSON numbers
		// become Double, nested objects become maps and arrays become lists.
		Type listType = new TypeToken<Map<String, Object>>(){}.getType();
		Map<String, Object> map = gson.fromJson(json, listType);
		return map;
	}

	
	
	
	/**
	 * Crea il Gson che legge le date nel formato italiano dd/MM/yyyy
	 */
	@SuppressLint("SimpleDateFormat")
	public static Gson createDateAdapter(){
	    GsonBuilder gsonBuilder = new GsonBuilder();

	    // Date values are read by parsing the element's string with the pattern dd/MM/yyyy; a
	    // string that does not match raises a ParseException that is caught here, so the field is
	    // left null instead of failing the whole read.
	    gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

	        // The formatter is created once per Gson and shared by every Date read through that
	        // Gson instance.
	        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	        @Override
	        public Date deserialize(JsonElement json, Type typeOfT,
	                JsonDeserializationContext context) throws JsonParseException {
	             Date date = null;
				try {
					date = df.parse(json.getAsString());
				} catch (ParseException e) {
				}
				return date;
	        }

	    });
	    
	    
	    // Calendar fields do not read the JSON value: each one is set to a new GregorianCalendar
	    // holding the current time in the default zone.
	    gsonBuilder.registerTypeAdapter(Calendar.class, new JsonDeserializer<Calendar>() {

	        @Override
	        public Calendar deserialize(JsonElement json, Type typeOfT,
	                JsonDeserializationContext context) throws JsonParseException {
	             Calendar date = null;
				try {
					date = new GregorianCalendar();
				} catch (Exception e) {
				}
				return date;
	        }

	    });

	    
	    
	    Gson gson = gsonBuilder.create();	 
	    return gson;
	}
	
	

}
