/*
 * Save-game and error helpers that move data between the local persistence stream, a replacement
 * file and the server at Settings.TRANSFER_URL. Replacement saves are copied into the
 * ContentManager's persistence stream, and uploads are encoded by the ContentManager, then
 * URL-encoded and posted as the form field "file". transferSaveGame runs its request on a separate
 * thread but blocks its caller until a reply or error text arrives, while transferException does
 * its work on the calling thread.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.config.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Debugger {
	
	/**
	 * Replaces the existing savegame with the replacement savegame file,
	 * if there is one.
	 */
	public static void copyReplacementSaves(String format) {
		// Any failure during the copy is logged and swallowed, so the caller never sees an
		// exception.
		try {
			ContentManager cm = ManagerProvider.getManager(ContentManager.class);
			File towrite = cm.getReplacementSave();
			if (towrite != null) {
				Logger.log("Save game for replacement found!", 1);
				OutputStream os = cm.getPersistenceStream(format);
				FileInputStream fis = new FileInputStream(towrite);
				// Copies the file in chunks of up to 1024 bytes until read reports end of stream.
				int read = -1;
				byte buffer[] = new byte[1024];
				do {
					read = fis.read(buffer);
					if (read != -1) {
						os.write(buffer, 0, read);
					}
				} while (read != -1);
				fis.close();
				os.close();
				// If the file cannot be deleted now, it is scheduled for deletion when the JVM
				// exits.
				if (!towrite.delete()) {
					towrite.deleteOnExit();
				}
				Logger.log("Save game replaced!");
			}
		} catch (Exception e) {
			Logger.log(e, 1);
			Logger.log("Unable to replace save game!", 1);
		}
	}
	
	/**
	 * Transfers a given save game to a helper server.
	 * 
	 * @param from
	 */
	public static boolean transferSaveGame(final InputStream from) {
		// Shared between the worker thread and the caller; it stays empty until the worker has a
		// reply or an error.
		final StringBuffer ret = new StringBuffer();
		new Thread() {
			public void run() {				
				try {
					URL url = new URL(Settings.TRANSFER_URL);
					HttpURLConnection huc = (HttpURLConnection) url.openConnection();
					huc.setDoOutput(true);
					huc.setDoInput(true);
					huc.setUseCaches(false);		
					huc.setRequestMethod("POST");
        
					OutputStream os = huc.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
			
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream is = from;
					int read = -1;
					byte buffer[] = new byte[0x1000];
					// Reads the whole input into memory first, because the encoding step needs the
					// complete byte array.
					do {
						read = is.read(buffer);
						if (read >= 0) {
							baos.write(buffer, 0, read);
						}
					} while (read >= 0);
    	    
					String stuff = ManagerProvider.getManager(ContentManager.class).encode(baos.toByteArray());
					osw.write("file=");
					osw.write(URLEncoder.encode(stuff, "UTF-8"));
					osw.close();
					os.close();
		
					int r = -1;
					char[] web = new char[1000];
					is = huc.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					do {
						r = isr.read(web, 0, 1000);
						if (r != -1) {
							ret.append(web, 0, r);
						}
					} while (r != -1);
					
					// Keeps the buffer from staying empty when the server sends no body, since the
					// caller waits for it to become non-empty.
					if (ret.length() == 0) ret.append("????");
		    	    Logger.log("Reply: "+ret.toString(), 1);
		        	isr.close();
		        	is.close();		
				} catch (Throwable e) {
					Logger.log(e, 1);
					// An error also fills the buffer, so the waiting loop below ends on failure
					// too.
					ret.append("error: "+e.getMessage());
				}				
			}
		}.start();

		// Polls every 20 ms until the worker has written something, which turns the background
		// request into a blocking call.
		while (ret.length() == 0) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		
		// Success means only that the reply text contains "ok" anywhere.
		if (ret.toString().contains("ok")) {		
			return true;
		}

		return false;
	}
	
	/**
	 * Transfers an exception back to the server.
	 * 
	 * @param th
	 */
	public static void transferException(Throwable th) {
		final StringBuffer ret = new StringBuffer();
		try {
			Logger.log("Transfering exception to server....", 1);
			URL url = new URL(Settings.TRANSFER_URL);
			HttpURLConnection huc = (HttpURLConnection) url.openConnection();
			huc.setDoOutput(true);
			huc.setDoInput(true);
			huc.setUseCaches(false);		
			huc.setRequestMethod("POST");
        
			OutputStream os = huc.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    	    			    
			// The full stack trace is rendered to text and uploaded as its bytes.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
    		th.printStackTrace(pw);
    	    baos.write(sw.toString().getBytes());
    	    
   			String stuff = ManagerProvider.getManager(ContentManager.class).encode(baos.toByteArray());
   			osw.write("file=");
   			osw.write(URLEncoder.encode(stuff, "UTF-8"));
   			osw.close();
   			os.close();
		
   			int r = -1;
   			char[] web = new char[1000];
   			InputStream is = huc.getInputStream();
   			InputStreamReader isr = new InputStreamReader(is);
   			do {
   				r = isr.read(web, 0, 1000);
   				if (r != -1) {
   					ret.append(web, 0, r);
   				}
   			} while (r != -1);
			
   			if (ret.length() == 0) ret.append("????");
   	    	Logger.log("Reply: "+ret.toString(), 1);
       		isr.close();
       		is.close();		
		} catch (Throwable e) {
			// Failures are logged and go no further.
			Logger.log(e, 1);
			ret.append("error: "+th.getMessage());
		}		
	}
	
}
