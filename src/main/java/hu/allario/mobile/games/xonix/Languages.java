/*
 * Holds the game's user-interface texts in public static fields that default to English. The
 * constructor reads a stored language code from the "language" record store, and replaceLanguage
 * overwrites every text field for codes 1 to 4. Because the fields are static, a replacement
 * changes the texts seen by all code, not just this instance. saveLanguage only persists the code.
 * The displayed texts change only when replaceLanguage runs again.
 */
package hu.allario.mobile.games.xonix;

import hu.allario.mobile.games.common.SelectLanguage;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Languages {

	/**
	 * Built during instance initialisation, before the constructor body runs replaceLanguage. It
	 * therefore receives whatever Ok holds at that moment; every language sets Ok to the same
	 * value anyway.
	 */
	public SelectLanguage selectLang = new SelectLanguage(Ok);
	/**
	 * True only after a stored code from 1 to 4 has been applied; code 0 resets it to false.
	 */
	public boolean initialized = false;
	
	/**
	 * English defaults remain in effect when no language has been saved yet.
	 */
	public static String Exit="Exit";
	public static String Ok="OK";
	public static String New="New";
	public static String About="About";
	public static String Pause="Pause";
	public static String Continue="Continue";
	public static String NextLevel="Next level";
	public static String Toplist="Results";
	public static String IntroLong="Xonix\nWritten by Anna Example\ne-mail: author@mail.example\nMore info and games on http://games.example/index.wml";
	public static String HelpDescription="The goal is to close the balls into smaller areas so that they can use only 40% of the whole empty area.";
	public static String FinishedLevel="Congratulation!\nYou've finished level ";
	public static String End="End";
	public static String ReachedHighscore="Congratulation!\nYou've reached highscore! Level ";
	public static String Highscore="Highscore";
	public static String ShowHighscore="Reached highest level: ";
	public static String NormalEnd="You've reached only level ";
	public static String NormalEnd2="\nHighest level is ";
	public static String Language="Language";
	public static String Help="Help";
	
	
	// Constructor
	public Languages()
	{
		 replaceLanguage();
	}
	
	// Setting up language
	public void replaceLanguage()
	{
		// readLanguage yields 0 when the store has no record or cannot be opened.
		byte lang = readLanguage();
		
		switch(lang)
		{
			// Code 0 means no choice is stored: the texts keep their current values and
			// initialized becomes false.
			case 0:
				initialized = false;
				break;
			// Hungarian texts; each case assigns the same set of fields so no field is left from a
			// previous language.
			case 1:
				Exit="Kilépés";
				Ok="OK";
				New="Új";
				About="Névjegy";
				Pause="Szünet";
				Continue="Folytatás";
				NextLevel="Köv. szint";
				Toplist="Eredmények";
				IntroLong="Xonix\nÍrta Anna Example\ne-mail: author@mail.example\nTovábbi infó és játékok a http://games.example/index.wml oldalon.";
				HelpDescription="A játék célja, hogy bezárjuk a labdákat kisebb területekre úgy, hogy csak az eredetileg üres rész maximum 40%-át használhassák.";
				FinishedLevel="Gratulálok!\nBefejezett szint: ";
				End="Vége";
				ReachedHighscore="Gratulálok!\nÚj csúcsot állított fel! Elért szint: ";
				Highscore="Csúcs";
				ShowHighscore="Az elért legmagasabb szint: ";
				// NormalEnd and NormalEnd2 carry their own spaces and line breaks, so this pair is
				// worded differently from the English one and both must be changed together.
				NormalEnd="Csak a ";
		        NormalEnd2=" szintig jutott!\nEddigi legmagasabb szint: ";
		        Language="Nyelv";
		        Help = "Segítség";
		        initialized = true;
				break;
			// English again, identical to the field defaults, so switching back from another
			// language restores them.
			case 2:
				Exit="Exit";
				Ok="OK";
				New="New";
				About="About";
				Pause="Pause";
				Continue="Continue";
				NextLevel="Next level";
				Toplist="Results";
				IntroLong="Xonix\nWritten by Anna Example\ne-mail: author@mail.example\nMore info and games on http://games.example/index.wml";
				HelpDescription="The goal is to close the balls into smaller areas so that they can use only 40% of the whole empty area.";
				FinishedLevel="Congratulation!\nYou've finished level ";
				End="End";
				ReachedHighscore="Congratulation!\nYou've reached highscore! Level ";
				Highscore="Highscore";
				ShowHighscore="Reached highest level: ";
				NormalEnd="You've reached only level ";
		        NormalEnd2="\nHighest level is ";
		        Language="Language";
		        Help = "Help";
		        initialized = true;
				break;
			// German texts.
			case 3:
				Exit="Beenden";
				Ok="OK";
				New="Neu";
				About="Infos";
				Pause="Pause";
				Continue="Weiter";
				NextLevel="Nächste Stufe";
				Toplist="Ergebnisse";
				IntroLong="Xonix\nGeschrieben von Anna Example\ne-mail: author@mail.example\nVeitere infos on http://games.example/index.wml";
				HelpDescription="Das Ziel ist, die Bälle in immer kleinere Gebiete so einzuzwängen, dass sie sich am Ende nur in 40% des originalen Gebietes bewegen können.";
				FinishedLevel="Gratulation!\nBeendete Stufe: ";
				End="Ende";
				ReachedHighscore="Gratulation!\nSpitzenleistung! Stufe ";
				Highscore="Ergebnisse";
				ShowHighscore="Höchste bisher erreichte Stufe: ";
				NormalEnd="Du hast nur Stufe ";
		        // NormalEnd2 here has no leading space, unlike the other languages.
		        NormalEnd2="erreicht\nHöchste bisher erreichte Stufe ";
		        Language="Sprache";
		        Help = "Hilfe";
		        initialized = true;
				break;
			// Czech texts; the help text here contains an extra sentence not present in the other
			// languages.
			case 4:
				Exit="Konec";
				Ok="OK";
				New="Nová";
				About="Info autor";
				Pause="Pauza";
				Continue="Pokračovat";
				NextLevel="Další level";
				Toplist="Skóre";
				IntroLong="Xonix\nnapsal Anna Example\ne-mail: author@mail.example\nVíce her a informací naleznete na http://games.example/index.wml\nDo češtiny přeložil translator.example, více informací naleznete na www.translator.example";
				HelpDescription="Cílem je postupně zmenšovat plochu, tak aby byla zmenšena na 40% původní. V každém dalším kole je o kuličku navíc.";
				FinishedLevel="Gratuluji!\nDokončil jsi level: ";
				End="Konec";
				ReachedHighscore="Gratuluji!\nDosáhl jsi nejvyššího skóre! Level ";
				Highscore="Nejvyšší skóre";
				ShowHighscore="Dosažen nejvyšší level: ";
				NormalEnd="Dosáhl jsi jenom ";
		        NormalEnd2="level\nNejvyšší level je ";
		        Language="Jazyk";
		        Help = "Pomoc";
		        initialized = true;
				break;
			// Codes outside 0 to 4 leave both the texts and initialized unchanged.
			default:break;
		}
	}

	/**
	 * Save language
	 */
	public void saveLanguage( byte language )
	{
		// Same single-record pattern as the high-score store: overwrite record 1 if present,
		// otherwise add it.
		try
		{
			byte[] tmp=new byte[1];
			tmp[0]=language;
			RecordStore recordStore = RecordStore.openRecordStore("language", true);
			if (recordStore.getNumRecords()>0)
				recordStore.setRecord(1,tmp,0,1);
			else recordStore.addRecord(tmp,0,1);
            recordStore.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			// Errors are printed and swallowed, so a failed save looks the same to the caller as a
			// successful one.
			System.out.println( rse );
			rse.printStackTrace();
		}
	}
	
	
	/**
	 * Read language
	 * @return - language
	 */
	
	public byte readLanguage()
	{
		// Stays null when the store is empty or opening throws, which selects the default below.
		byte[] tmp = null;
		
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("language", true);
			if (recordStore.getNumRecords()>0) tmp=recordStore.getRecord(1);
            recordStore.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println( rse );
			rse.printStackTrace();
		}
	
		// Returns the first byte of the stored record; 0 on first run tells replaceLanguage to
		// keep the defaults.
		if (tmp!=null) return tmp[0]; else return 0;
	}
}
