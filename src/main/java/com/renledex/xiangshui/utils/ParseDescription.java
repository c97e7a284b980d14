/*
 * Reads a text asset of backtick-separated key/value lines chosen by the app's assigned language,
 * wraps each pair in its own one-entry JSON object inside a JSON array, and stores that array's
 * text under the single SharedPreferences key "url_description_value". Each parse replaces the
 * whole stored array. getInfo reads that text back and scans the array for a key. It returns null
 * when nothing has been stored or no entry matches.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.renledex.xiangshui.SleepaceApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDescription {
	/**
	 * 解析 并把URL信息加入到SharedPreferences中
	 */
	public static void parseDesc() {
		// An IOException from opening or reading is printed and swallowed, so nothing is saved and
		// any earlier stored array stays in place.
		try {
			InputStream is = null;
			AssetManager am = SleepaceApplication.getInstance().getAssets();
			is = am.open(getDescFileName());
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			DataInputStream dataIO = new DataInputStream(is);
			String strLine = null;
			while ((strLine = dataIO.readLine()) != null) {
				// Only the first two fields are used, so "a`b`c" gives key "a" and value "b".
				// split drops trailing empty fields, so "a`" or a line with no backtick yields one
				// element, and array[1] then throws ArrayIndexOutOfBoundsException, which this
				// catch does not handle.
				String[] array = strLine.split("`");
				String key = array[0];
				String value = array[1];
				// Each line gets its own single-entry map, so a repeated key is kept as a separate
				// entry and getInfo returns the earliest one.
				Map<String, String> map = new HashMap<String, String>();
				map.put(key, value);
				list.add(map);
			}
			dataIO.close();
			is.close();
			saveInfo(list);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取本地H5文件的文件名称
	 */
	private static String getDescFileName() {
		String filename;
		String language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
		// Matching is exact and case-sensitive, so a code not listed here, such as "en-gb", falls
		// through to the default file.
		switch (language) {
		case "ja":
			filename = "local_desc_h5_100_ja.txt";
			break;
		case "zh-cn":
			filename = "local_desc_h5_100_zh_jt.txt";
			break;
		case "zh-hk":
		case "zh-mo":
		case "zh-tw":
			filename = "local_desc_h5_100_zh_ft.txt";
			break;
		case "en-us":
			filename = "local_desc_h5_100_en.txt";
			break;
		case "fr":
			filename = "local_desc_h5_100_fr.txt";
			break;
		case "de":
			filename = "local_desc_h5_100_de.txt";
			break;
		case "nl":
			filename = "local_desc_h5_100_nl.txt";
			break;
		case "it":
			filename = "local_desc_h5_100_it.txt";
			break;
		case "es":
			filename = "local_desc_h5_100_es.txt";
			break;
		case "ru":
			filename = "local_desc_h5_100_ru.txt";
			break;
		default:
			filename = "local_desc_h5_100_zh_jt.txt";	//默认设置为简体中文
			break;
		}
		return filename;
	}

	/**
	 * Parses the same way as parseDesc() but from the caller's stream, which it closes after a
	 * complete read.
	 */
	public static void parseDesc(InputStream is) {
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			DataInputStream dataIO = new DataInputStream(is);
			String strLine = null;
			while ((strLine = dataIO.readLine()) != null) {
				String[] array = strLine.split("`");
				Map<String, String> map = new HashMap<String, String>();
				map.put(array[0], array[1]);
				list.add(map);
			}
			dataIO.close();
			is.close();
			saveInfo(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此方法是把数据转化成JSONArray的形式，以便后面再读取
	 * */
	public static void saveInfo(List<Map<String, String>> datas)

	{

		JSONArray mJsonArray = new JSONArray();

		for (int i = 0; i < datas.size(); i++) {

			Map<String, String> itemMap = datas.get(i);

			Iterator<Map.Entry<String, String>> iterator = itemMap.entrySet()
					.iterator();

			JSONObject object = new JSONObject();

			while (iterator.hasNext()) {

				Map.Entry<String, String> entry = iterator.next();

				try {

					object.put(entry.getKey(), entry.getValue());

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

			mJsonArray.put(object);

		}

		SharedPreferences sp = SleepaceApplication.getInstance().mSp;
		SharedPreferences.Editor editor = sp.edit();
		// The JSON text written here overwrites the previous array; commit writes synchronously
		// before returning.
		editor.putString("url_description_value", mJsonArray.toString());
		editor.commit();


	}

	/**
	 * 根据key值查询value值
	 */

	public static String getInfo(String key)

	{
		// With nothing stored, the empty default makes new JSONArray("") throw JSONException,
		// which is caught, so the method returns null.
		String result = SleepaceApplication.getInstance().mSp.getString("url_description_value", "");
		LogUtil.logTemp("跳转H5时候的URL=====result======" + result);

		try {

			JSONArray mJsonArray = new JSONArray(result);

			for (int i = 0; i < mJsonArray.length(); i++) {

				JSONObject itemObject = mJsonArray.getJSONObject(i);

				JSONArray names = itemObject.names();

				if (names != null) {

					for (int j = 0; j < names.length(); j++) {

						String name = names.getString(j);

						String value = itemObject.getString(name);

						// Entries are checked in array order and the first match wins; a null key
						// never equals a name, so it returns null.
						if (name.equals(key))

						{

							return value;

						}

					}

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return null;

	}
}
