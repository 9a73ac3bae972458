/*
 * Queues movie names and turns a name into a playable Movie. scheduleMovie appends names, while
 * hasNext and getNextMovie read and take them from the front, all under the Cinema.class lock.
 * loadMovie parses movies/<name>.xml through ContentManager and builds Movie3D or Movie2D.
 */
package com.threed.jpct.games.rpg.cutscene;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.sound.SoundManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Cinema {

	/**
	 * Shared between threads; every access takes the class lock, which the synchronized static
	 * method also holds.
	 */
	private static List<String> movies = new ArrayList<String>();

	public static synchronized void scheduleMovie(String movie) {
		// Null and names already waiting are refused. A name already taken by getNextMovie can be
		// scheduled again.
		if (movie != null && !movies.contains(movie)) {
			movies.add(movie);
			Logger.log("Movie " + movie + " scheduled!");
		} else {
			Logger.log("Movie " + movie + " not scheduled!");
		}
	}

	public static boolean hasNext() {
		synchronized (Cinema.class) {
			return movies.size() > 0;
		}
	}

	public static String getNextMovie() {
		synchronized (Cinema.class) {
			// Returns null on an empty queue, otherwise removes and returns the oldest name.
			if (movies.size() <= 0) {
				return null;
			}
			return movies.remove(0);
		}
	}

	public static Movie loadMovie(String name, FrameBuffer fb, SoundManager sm) {
		String xml_file = "movies/" + name + ".xml";
		try {
			ContentManager cm = ManagerProvider.getManager(ContentManager.class);
			InputStream data = cm.getXmlStream(xml_file);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Don't resolve external entities, where the parser supports turning them off
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(data);
			NodeList mo = doc.getElementsByTagName("movie");
			int count = mo.getLength();
			// Zero or several movie elements are rejected; the exception is caught below and
			// wrapped again.
			if (count != 1) {
				throw new RuntimeException("Invalid movie format: " + count);
			}

			Element movie = (Element) mo.item(0);
			String type = movie.getAttribute("type");
			// The type match ignores letter case; any other or missing type gives Movie2D.
			if (type.equalsIgnoreCase("3d")) {
				return new Movie3D(movie, doc);
			} else {
				return new Movie2D(movie, doc, fb, sm);
			}
		} catch (Exception e) {
			// Every exception from loading or parsing, including the format check, surfaces as one
			// RuntimeException naming the file, with the cause attached.
			throw new RuntimeException("Unable to load movie file: " + xml_file, e);
		}
	}

}
