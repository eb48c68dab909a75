/*
 * Stores and reads a single byte in the "highscore" record store. Saving overwrites record 1 when
 * any record exists and adds one otherwise. Reading returns the first byte of record 1, or 1 when
 * nothing is stored or opening fails.
 */
package hu.allario.mobile.games.xonix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScore
{
	public static void saveHighScore( byte highscore )
	{
		try
		{
			byte[] tmp=new byte[1];
			tmp[0]=highscore;
			// Passing true creates the store on first use, so an empty store is normal rather than
			// an error.
			RecordStore recordStore = RecordStore.openRecordStore("highscore", true);
			// Record 1 is the first record ID in a new store, so the single byte always lives
			// there after the first add.
			if (recordStore.getNumRecords()>0)
				recordStore.setRecord(1,tmp,0,1);
			else recordStore.addRecord(tmp,0,1);
            recordStore.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			// Storage failures are printed and swallowed; the caller gets no signal that the save
			// did not happen.
			System.out.println( rse );
			rse.printStackTrace();
		}
	}
	
	public static byte readHighScore()
	{
		byte[] tmp = null;
		
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("highscore", true);
			if (recordStore.getNumRecords()>0) tmp=recordStore.getRecord(1);
            recordStore.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println( rse );
			rse.printStackTrace();
		}
		
		// The default of 1 applies on first run or after a read failure.
		if (tmp!=null) return tmp[0]; else return 1;
	}
}
