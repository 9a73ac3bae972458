/*
 * Shows books through a BookComponent and builds the quest log as book text. setQuestTexts turns
 * the quests into one text, opening each quest after the first with a "<page/>" break line. When
 * asked, it also records a unique line of the current page so that the next format reopens the
 * book at that place. The disabled flag makes enable reshow only a book that disable hid.
 */
package com.threed.jpct.games.rpg.book;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.quests.Quest;
import com.threed.jpct.games.rpg.quests.QuestStage;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.book.BookComponent;

import java.util.ArrayList;
import java.util.List;

public class BookControl implements GUIControl {

	private boolean disabled;
	private InventoryControl inventory;

	private BookComponent book;
	
	/**
	 * The component starts hidden.
	 */
	public BookControl(InventoryControl inventory, SoundManager soundMgr, FrameBuffer fb) {
		book = new BookComponent(soundMgr, fb);
		book.setVisible(false);
		this.inventory = inventory;	
	}

	/**
	 * Books read from content use a text area 220 wide with 15 lines per page and origin 15,28.
	 */
	public static Book createBook(String file) {
		ContentManager content = ManagerProvider.getManager(ContentManager.class);
		String text = content.readText(file);
		return new Book(text, 220, 15, 15, 28);				
	}


	/**
	 * Same layout as file books but 11 lines per page; the text stays empty until setQuestTexts
	 * fills it.
	 */
	public static Book createQuestBook() {
		return new Book("", 220, 11, 15, 28);
	}

	public void setQuestTexts(List<Quest> quests, Book book, boolean showVisible) {
		List<Quest> qs = new ArrayList<Quest>(quests);
		
		String line = null;
		// The line must be taken before setText, which clears the pages that getFirstUniqueLine
		// searches.
		if (showVisible) {
			line = book.getFirstUniqueLine();
			if (line != null) {
				Logger.log("Unique line on current page found: " + line);
			}
		}

		StringBuilder sb = new StringBuilder();


		if (qs.size() == 0) {
			sb.append(LangTranslator.translate("quest_book_empty"));
		}

		for (int i = 0; i < qs.size(); i++) {

			Quest q = qs.get(i);

			// Every quest after the first starts on a new page through a "<page/>" line.
			if (i != 0) {
				sb.append("\n<page/>\n");
			}

			sb.append(q.getLabel(Settings.language));

			if (q.isFinished()) {
				sb.append(" (" + LangTranslator.translate("quest_finished") + ")");
			}

			if (q.isCanceled()) {
				sb.append(" (" + LangTranslator.translate("quest_canceled") + ")");
			}

			sb.append("\n\n");
			sb.append(q.getText(Settings.language));
			sb.append("\n\n");
			sb.append(LangTranslator.translate("quest_log") + ":\n\n");

			List<QuestStage> qstages = q.getActiveQuestStages();
			for (int j = 0; j < qstages.size(); j++) {
				QuestStage qs1 = qstages.get(j);
				if (j != 0) {
					sb.append("\n\n");
				}
				
				// Only the newest stage of an ongoing quest is marked with "> ".
				if (j == qstages.size() - 1 && !q.isFinished() && !q.isCanceled()) {
					sb.append("> ");
				}
				sb.append(qs1.getText(Settings.language));
			}	
			
			if (q.isFinished()) {
				sb.append("\n\n" + LangTranslator.translate("quest_finished_long") + "!");
			}			
			
			if (q.isCanceled()) {
				sb.append("\n\n" + LangTranslator.translate("quest_canceled_long") + "!");
			}

		}

		book.setText(sb.toString());
		
		// format later searches for this line to reopen the spread that holds it.
		if (line != null) {
			book.setLineToShow(line);
			Logger.log("Unique line on page " + book.getPageNumber() + " is " + line);
		}
	}

	public void setBook(Book book) {
		this.book.setBook(book);
	}

	@Override
	public void setVisible(boolean vis) {
		book.setVisible(vis);
		// Hiding also clears the component's book, and the quickslot bar is shown only while the
		// book is hidden.
		if (!vis) {
			book.clearBook();
		}
		inventory.getWindow().setQuickslotGuiVisible(!vis);
	}


	public void reset() {
		book.reset();	
		
	}

	@Override
	public void disable() {
		// disabled records that this call hid the book, so enable reshows only a book hidden here.
		if (isVisible() && !disabled) {
			disabled = true;
			book.setVisible(false);			
		}
	}

	@Override
	public void enable() {
		if (!isVisible() && disabled) {
			disabled = false;
			book.setVisible(true);
		}
	}

	public void reFormat(Book book) {
		this.book.reFormat(book);
	}

	@Override
	public boolean isVisible() {
		return book.isVisible();
	}

	@Override
	public boolean isCloseRequested() {
		return book.isCloseRequested() && book.isVisible();
	}

	/**
	 * Acts on the given book, not on the one the component shows.
	 */
	public void clearPages(Book book) {
		book.clearPages();
	}

}
