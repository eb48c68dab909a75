package hu.allario.mobile.games.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Language list: Magyar, English, Deutsch, Česky, in this order, with one command labelled ok.
 * The command listener reads getSelectedIndex().
 */
public class SelectLanguage extends List {
	public SelectLanguage( String ok )
	{
		super( null, List.IMPLICIT, new String[] { "Magyar", "English", "Deutsch", "Česky" }, null );
		addCommand( new Command( ok, Command.OK, 1 ) );
	}
}
