/*
 * Parses save-game file names and builds a localized slot label from them, and writes and reads
 * ints as four bytes.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.lang.LangTranslator;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Some helper stuff for file handling.
 */
public class FileUtils {

	/**
	 * Expects names like "savegame2_5000": the text after the first underscore must parse as epoch
	 * milliseconds, otherwise parsing throws.
	 */
	public static Date getDateFromFile(String file) {
		String[] parts = file.split("_");
		Date fdate = new Date(Long.parseLong(parts[1]));
		return fdate;
	}

	public static int getPosFromFile(String file) {
		String[] parts = file.split("_");
		// The part before the first underscore, minus "savegame", must be an integer;
		// "savegame2_5000" gives 2.
		Integer pos = Integer.parseInt(parts[0].replace("savegame", ""));
		return pos.intValue();
	}
	
	public static String getFileLabel(String file) {
		int pos = getPosFromFile(file);
		return getFileLabel(file, pos, true);
	}
	
	public static String getFileLabel(String file, int pos, boolean singleLine) {
		Date date = getDateFromFile(file);
		String sdate = (new SimpleDateFormat(LangTranslator.getDateFormat())).format(date);
		// The slot shown to the user is one-based, so position 2 becomes translated "slot"
		// followed by 3, then the formatted date on the same or the next line.
		String ret = LangTranslator.translate("slot")+" "+(pos+1)+(singleLine ? " - ":"\n")+sdate;
				
		Logger.log("Output name for file "+file+" is "+ret);
		return ret;
	}

	public static void writeInt(OutputStream os, int y) {
		int mask = 0xFF;
		try {
			// Writes the most significant byte first, so 0x01020304 goes out as 1, 2, 3, 4.
			os.write(y >> 24 & mask);
			os.write(y >> 16 & mask);
			os.write(y >> 8 & mask);
			os.write(y & mask);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int readInt(InputStream is) {
		try {
			// Rebuilds the value in the order writeInt used; at end of stream each read gives -1,
			// which the 0xff mask turns into 255 rather than an error.
			return (is.read() & 0xff) << 24 | (is.read() & 0xff) << 16
					| (is.read() & 0xff) << 8 | is.read() & 0xff;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
