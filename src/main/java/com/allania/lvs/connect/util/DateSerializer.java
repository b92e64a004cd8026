/*
 * Converts java.util.Date to and from JSON strings for Gson. Writing uses the dash-separated
 * pattern, and reading accepts either the dash or the slash pattern. Parsing tries dateFormat
 * first and falls back to altDateFormat, and text matching neither yields null instead of an
 * exception.
 */
package com.allania.lvs.connect.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public DateFormat dateFormat;
    public DateFormat altDateFormat;

    public DateSerializer() {
        // "S" is milliseconds without zero padding, and the fields use the default locale and time
        // zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
        altDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S");
    }

    @Override
    public Date deserialize(JsonElement json, Type date, JsonDeserializationContext typeDeserializer) throws JsonParseException {

        try {
            return dateFormat.parse(json.getAsString());
        } catch (ParseException e) {
            try {
                return altDateFormat.parse(json.getAsString());
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // serialize builds fresh formatters on each call instead of using the instance fields.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
        DateFormat altDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S");
        String dateFormatAsString = null;

        try {
            dateFormatAsString = dateFormat.format(src);
        } catch (Exception e) {
        }
        // The slash format is tried only when the dash format produced nothing.
        if (WearUtils.isEmpty(dateFormatAsString)) {
            try {
                dateFormatAsString = altDateFormat.format(src);
            } catch (Exception e) {
            }
        }

        return new JsonPrimitive(dateFormatAsString);
    }

}
