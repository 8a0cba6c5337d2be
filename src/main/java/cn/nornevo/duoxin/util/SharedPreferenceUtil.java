/*
 * Copies an object's declared fields to and from a named preferences file by reflection. store
 * writes each field under its own name, fetch assigns the stored values back, and clear empties
 * the file.
 */
package cn.nornevo.duoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Keeps an object's fields in the preferences file name, one key a field.
 */
public class SharedPreferenceUtil {

	public static void store(Context ctx, String name, Object obj) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(name,
				Context.MODE_PRIVATE).edit();
		try {
			for (Field field : fields(obj)) {
				Object value = field.get(obj);
				// A null field removes its key, so a later fetch leaves that field as it is.
				if (value == null) {
					editor.remove(field.getName());
				} else if (value instanceof Boolean) {
					editor.putBoolean(field.getName(), (Boolean) value);
				} else {
					// Values that are not Boolean are saved as strings, so fetch hands back
					// strings for them.
					editor.putString(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, and edits made before an IllegalAccessException are still
		// committed.
		editor.commit();
	}

	/**
	 * Fields with no stored value keep what they hold.
	 */
	public static void fetch(Context ctx, String name, Object obj) {
		Map<String, ?> values = ctx.getSharedPreferences(name,
				Context.MODE_PRIVATE).getAll();
		try {
			for (Field field : fields(obj)) {
				if (values.containsKey(field.getName())) {
					field.set(obj, values.get(field.getName()));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void clear(Context ctx, String name) {
		ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	private static Field[] fields(Object obj) {
		// getDeclaredFields covers only the object's own class; setAccessible opens its private
		// fields.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
		}
		return fields;
	}
}
