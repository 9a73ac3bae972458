package com.threed.jpct.games.rpg.lang;

import com.threed.jpct.games.rpg.util.LanguageSupport;

/**
 * A container object for all the texts that have to be stored for each
 * multilingual element.
 */

public abstract class TextContainer {
	
	protected String[] texts = new String[LanguageSupport.getLanguageCount()];
	
	/**
	 * Sets the text for the specified languages.
	 */
	public void setText(String text, String lang){
		// Tabs are removed before trailing line breaks, so "a\n\t\n" loses both breaks.
		text = text.replace("\t", "");
		
		// strip up to two trailing line breaks
		for (int i=0; i<2; i++){
			if (text.endsWith("\n")){
				text = text.substring(0, text.length()-1);
			}
		}
		
		int langId = LanguageSupport.getLanguageId(lang);
		// Each language may be set only once; a second call throws instead of overwriting.
		if (texts[langId] != null){
			throw new RuntimeException("The text for "+lang+" already exists: "+texts[langId]);
		}
		texts[langId] = text;
	}
	
	/**
	 * Returns the text in the specified language.
	 */
	public String getText(String lang){
		int langId = LanguageSupport.getLanguageId(lang);
		String text = texts[langId];
		if (text == null){
			throw new RuntimeException("Text not defined for language "+lang);
		}
		else {
			return text;
		}
	}
	
	/**
	 * Returns the text in the specified language.
	 */
	public String getText(int langId){
		// An out-of-range langId throws ArrayIndexOutOfBoundsException rather than the
		// RuntimeException below.
		String text = texts[langId];
		if (text == null){
			throw new RuntimeException("Text not defined for language "+langId);
		}
		else {
			return text;
		}
	}
}
