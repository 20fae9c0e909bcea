/*
 * Keeps the app's gateway, device, type, account and command records in one SQLite database and
 * converts each record object to a table row and back. Every public method opens the database
 * through the overridden getters, runs one insert, update, delete or query, and closes the
 * database before it returns. The load methods fill a list passed in by the caller and return how
 * many rows they added. The DATA_VERSION table holds one row whose Version column is 1. Its other
 * columns are per-table counters that are written by insertVersion and updateVersion and read by
 * getVersionColumn. onCreate builds the schema from DatabaseSchema, and onUpgrade adds tables and
 * a column for databases created under an older OSC_DB_VERSION.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.expression.DebugFlags;
import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Pair;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;

import com.calmelin.communicator.parameters.DeviceRecord;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper opens or creates the file only on the first getWritableDatabase or
 * getReadableDatabase call, so creating this object does no disk work, and onCreate or onUpgrade
 * runs inside that first call.
 */
public class ControlDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with this number as
	 * newVersion, and onUpgrade runs every step above the stored oldVersion up to that number.
	 */
	private static final int OSC_DB_VERSION = 7;

	/**
	 * Gates only the Log.d calls in onCreate and onUpgrade; the Log.e in the version-7 step is
	 * written whatever this flag says.
	 */
	private static final boolean debug = DebugFlags.DEBUG;

	/**
	 * Passing null as the cursor factory makes queries return the platform's default cursors; the
	 * file name and OSC_DB_VERSION decide which database is opened and whether onCreate or
	 * onUpgrade runs.
	 */
	public ControlDatabase(Context paramContext) {
		super(paramContext, "JPLRemoteControl.db", null, OSC_DB_VERSION);
	}

	/**
	 * Stores one AbType row. id goes to AbType, bitOffset to Pos, bitLength to Count and flags to
	 * Cp, and the three byte arrays go in as blobs; loadAbTypes reads these columns back into the
	 * same fields.
	 */
	public long insertAbType(AbType paramAbType) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("AbType", Short.valueOf(paramAbType.id));
		localContentValues.put("Min", Short.valueOf(paramAbType.minValue));
		localContentValues.put("Max", Short.valueOf(paramAbType.maxValue));
		localContentValues.put("Pos", Short.valueOf(paramAbType.bitOffset));
		localContentValues.put("Count", Short.valueOf(paramAbType.bitLength));
		localContentValues.put("Cp", Long.valueOf(paramAbType.flags));
		localContentValues.put("Name", paramAbType.name);
		localContentValues.put("Icon", paramAbType.iconPrefix);
		localContentValues.put("Hint", paramAbType.hint);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed straight back to the caller.
		l = localSQLiteDatabase.insert("ABTYPE_TABLE", null,
				localContentValues);
		// Ends this call's hold on the database, which was taken by the overridden
		// getWritableDatabase; other threads keep their own holds.
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * No check is made for an existing accId, so calling this twice adds two rows; loadAccounts
	 * returns every row, and clearAccounts empties the table before a fresh set is written.
	 */
	public long insertAccount(int accId, long account, byte[] nickname,
			byte[] password, byte permission) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("accid", Integer.valueOf(accId));
		localContentValues.put("account", Long.valueOf(account));
		localContentValues.put("nickname", nickname);
		localContentValues.put("password", password);
		localContentValues.put("permission", Byte.valueOf(permission));
		l = localSQLiteDatabase.insert("ACCOUNT_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * The whole AvCp object is stored as the blob from toBytes, next to its UserId and AvId keys;
	 * loadAvCps rebuilds it with read(bytes, 0), so the byte layout of toBytes and read must
	 * match.
	 */
	public long insertAvCp(AvCp paramAvCp) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("UserId", Long.valueOf(paramAvCp.userId));
		localContentValues.put("AvId", Byte.valueOf(paramAvCp.avId));
		localContentValues.put("AvCp", paramAvCp.toBytes());
		l = localSQLiteDatabase.insert("AVCP_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * The three shorts form the row's identity for deleteChNv, which removes a row only when all
	 * three match.
	 */
	public long insertChNv(ChNvItem paramChNvItem) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("ChType",
				Short.valueOf(paramChNvItem.chType));
		localContentValues.put("NvType",
				Short.valueOf(paramChNvItem.nvType));
		localContentValues.put("SubType",
				Short.valueOf(paramChNvItem.subType));
		l = localSQLiteDatabase.insert("CHNV_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * paramInt goes to GwId, paramByte to Pm, paramShort to PwId and the byte array to GwCp;
	 * loadGwCps returns Pm and PwId in lists that run parallel to the parsed GwCp entries.
	 */
	public long insertGwCp(int paramInt, byte paramByte, short paramShort,
			byte[] paramArrayOfByte) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramInt));
		localContentValues.put("GwCp", paramArrayOfByte);
		localContentValues.put("Pm", Byte.valueOf(paramByte));
		localContentValues.put("PwId", Short.valueOf(paramShort));
		l = localSQLiteDatabase.insert("GWCP_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * Record fields are stored under other column names: stamp goes to UserId, mode to McmdId and
	 * height to GwId. The two load methods filter on UserId or GwId, and the update and delete
	 * methods match on UserId and McmdId.
	 */
	public long insertMcmdCp(Record paramRecord) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("UserId", Long.valueOf(paramRecord.stamp));
		localContentValues.put("McmdId", Byte.valueOf(paramRecord.mode));
		localContentValues.put("GwId", Integer.valueOf(paramRecord.height));
		localContentValues.put("McmdCp", paramRecord.toBytes());
		l = localSQLiteDatabase.insert("MCMDCP_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * first goes to NvPp and second to AbType; loadNvAbs maps the columns back to the same fields.
	 */
	public long insertNvAb(Pair paramPair) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("NvPp", Short.valueOf(paramPair.first));
		localContentValues.put("AbType", Short.valueOf(paramPair.second));
		l = localSQLiteDatabase.insert("NVAB_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * code goes to GwId and vendor to NvId, which together are the key that updateNvCp and
	 * deleteNvCp match on; the serialized record goes in as NvCp.
	 */
	public long insertNvCp(app.evvidex.frame.DeviceRecord paramNvCp) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramNvCp.code));
		localContentValues.put("NvId", Short.valueOf(paramNvCp.vendor));
		localContentValues.put("NvCp", paramNvCp.toBytes());
		l = localSQLiteDatabase.insert("NVCP_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * Always adds a new row, even when the GwId and NvId pair already exists. findNvData reads
	 * only the first matching row, and updateNvData changes every matching row.
	 */
	public long insertNvData(int paramInt, short paramShort, long paramLong) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramInt));
		localContentValues.put("NvId", Short.valueOf(paramShort));
		localContentValues.put("NvData", Long.valueOf(paramLong));
		l = localSQLiteDatabase.insert("NVDATA_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * Size and CodeType are separate columns: CodeType holds buffer.length, and Content holds the
	 * whole buffer.data array. loadNvParas copies back only Size bytes of Content.
	 */
	public long insertNvPara(NvPara paramNvPara) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramNvPara.gwId));
		localContentValues.put("NvId", Short.valueOf(paramNvPara.nvId));
		localContentValues.put("CdType", Short.valueOf(paramNvPara.type));
		localContentValues.put("NvData", Long.valueOf(paramNvPara.nvData));
		localContentValues.put("Size", Short.valueOf(paramNvPara.size));
		localContentValues.put("CodeType",
				Short.valueOf(paramNvPara.buffer.length));
		localContentValues.put("Content", paramNvPara.buffer.data);
		l = localSQLiteDatabase.insert("NVPARA_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * nvType is the key that updateNvType and deleteNvType match on; Name, Icon and Hint are
	 * stored as blobs.
	 */
	public long insertNvType(NvType paramNvType) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("NvType", Short.valueOf(paramNvType.nvType));
		localContentValues.put("Name", paramNvType.name);
		localContentValues.put("NvPp", Short.valueOf(paramNvType.nvPp));
		localContentValues.put("Icon", paramNvType.icon);
		localContentValues.put("Hint", paramNvType.hint);
		localContentValues.put("NvData", Long.valueOf(paramNvType.nvData));
		l = localSQLiteDatabase.insert("NVTYPE_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * LargeFrame fields map subTypeId to SubType, mac to Name, subPp to SubPp, subCpFlags to Cp,
	 * dataA to Hint and dataB to Image. loadSubTypes reads them back the same way.
	 */
	public long insertSubType(LargeFrame paramLargeFrame) {
		long l;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("SubType", Short.valueOf(paramLargeFrame.subTypeId));
		localContentValues.put("Name", paramLargeFrame.mac);
		localContentValues.put("SubPp", Short.valueOf(paramLargeFrame.subPp));
		localContentValues.put("Cp", Long.valueOf(paramLargeFrame.subCpFlags));
		localContentValues.put("Hint", paramLargeFrame.dataA);
		localContentValues.put("Image", paramLargeFrame.dataB);
		l = localSQLiteDatabase.insert("SUBTYPE_TABLE", null,
				localContentValues);
		localSQLiteDatabase.close();
		return l;
	}

	/**
	 * Writes the single DATA_VERSION row from a list of counters read by position. Index 0 is
	 * never read, because the Version column is always set to 1, and indexes 1 to 10 fill the
	 * columns in the same order that updateVersion and getVersionColumn number them.
	 */
	public long insertVersion(ArrayList<Short> paramArrayList) {
		long l = -1L;
		// A list shorter than 11 returns -1 without opening the database. For example, a list of
		// 10 entries writes nothing.
		if (paramArrayList.size() >= 11) {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ContentValues localContentValues = new ContentValues();
			// getVersionColumn and updateVersion find the row with Version=1, so this fixed value
			// is what they match on.
			localContentValues.put("Version", Integer.valueOf(1));
			localContentValues.put("Gw", (Short) paramArrayList.get(1));
			localContentValues.put("Nv", (Short) paramArrayList.get(2));
			localContentValues.put("NvPara", (Short) paramArrayList.get(3));
			localContentValues.put("Gp", (Short) paramArrayList.get(4));
			localContentValues.put("ChType", (Short) paramArrayList.get(5));
			localContentValues.put("NvType", (Short) paramArrayList.get(6));
			localContentValues.put("AbType", (Short) paramArrayList.get(7));
			localContentValues.put("ChNv", (Short) paramArrayList.get(8));
			localContentValues.put("NvAb", (Short) paramArrayList.get(9));
			localContentValues.put("SubType", (Short) paramArrayList.get(10));
			l = localSQLiteDatabase.insert("DATA_VERSION", null,
					localContentValues);
			localSQLiteDatabase.close();
		}
		return l;
	}

	/**
	 * Reads every ABTYPE_TABLE row into a new AbType and returns the number of rows added to the
	 * list.
	 */
	public int loadAbTypes(ArrayList<AbType> paramArrayList) {
		int i = 0;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try {
			localSQLiteDatabase = getWritableDatabase();
			localCursor = localSQLiteDatabase.rawQuery(
					"select * from ABTYPE_TABLE", null);

			// The getCount test skips an empty table, so the list is left unchanged and 0 is
			// returned.
			if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
				int j = 0;
				do {
					AbType localAbType = new AbType();
					localAbType.id = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("AbType"));
					localAbType.minValue = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("Min"));
					localAbType.maxValue = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("Max"));
					localAbType.bitOffset = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("Pos"));
					localAbType.bitLength = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("Count"));
					localAbType.flags = localCursor.getLong(localCursor
							.getColumnIndexOrThrow("Cp"));
					// Each blob is copied byte by byte into the array that the new AbType already
					// holds, so a stored blob longer than that array throws, and the catch block
					// then ends the load.
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Name"));
					int k = 0;
					for (; k < arrayOfByte.length; k = (byte) (k + 1)) localAbType.name[k] = arrayOfByte[k];
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Icon"));
					k = 0;
					for (; k < arrayOfByte.length; k = (byte) (k + 1)) localAbType.iconPrefix[k] = arrayOfByte[k];
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Hint"));
					k = 0;
					for (; k < arrayOfByte.length; k = (short) (k + 1))
						localAbType.hint[k] = arrayOfByte[k];
					i = j + 1;
					// Rows are added at indexes 0, 1, 2 and so on. If the list already held
					// entries, the loaded rows come before them in the same order as the cursor.
					paramArrayList.add(j, localAbType);
					j = i;
				} while (localCursor.moveToNext());
			}
			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
			if (localCursor != null) localCursor.close();
			if (localSQLiteDatabase != null) localSQLiteDatabase.close();
		}
		return i;
	}

	/**
	 * Returns only the AvCp entries whose UserId equals paramLong, each rebuilt from its stored
	 * blob; an empty result leaves the list unchanged and returns 0.
	 */
	public int loadAvCps(ArrayList<AvCp> paramArrayList, long paramLong) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
			Cursor localCursor = localSQLiteDatabase
					.query("AVCP_TABLE",
							new String[] { "AvCp" }, "UserId=?",
							new String[] { String.valueOf(paramLong) }, null,
							null, null);

			if (localCursor.moveToFirst()) {
				int j = 0;
				do {
					AvCp localAvCp = new AvCp();
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("AvCp"));
					localAvCp.read(arrayOfByte, 0);
					i = j + 1;
					paramArrayList.add(j, localAvCp);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return i;
	}

	/**
	 * Copies every CHNV_TABLE row into a new ChNvItem, in cursor order, and returns how many were
	 * added.
	 */
	public int loadChNvs(ArrayList<ChNvItem> paramArrayList) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.rawQuery(
					"select * from CHNV_TABLE", null);

			if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
				int j = 0;
				do {
					ChNvItem localChNvItem = new ChNvItem();
					localChNvItem.chType = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("ChType"));
					localChNvItem.nvType = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("NvType"));
					localChNvItem.subType = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("SubType"));
					i = j + 1;
					paramArrayList.add(j, localChNvItem);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return i;
	}

	/**
	 * Returns an array with one element per ACCOUNT_TABLE row, and an empty array when the table
	 * has no rows. The result is null only when an exception is thrown before the array is
	 * allocated.
	 */
	public DeviceRecord[] loadAccounts() {
		DeviceRecord[] accounts = null;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.rawQuery(
					"select * from ACCOUNT_TABLE", null);
			// The array is sized from the row count before reading begins, so each row fills its
			// own element in order.
			accounts = new DeviceRecord[localCursor.getCount()];
			if (localCursor.moveToFirst()) {
				byte i = 0;
				do {
					DeviceRecord localDeviceRecord = new DeviceRecord();
					// The stored account number is put in timestamp, the nickname blob in serial
					// and the password blob in key, matching the columns that insertAccount wrote.
					localDeviceRecord.timestamp = localCursor
							.getLong(localCursor
									.getColumnIndexOrThrow("account"));
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("nickname"));
					int j = 0;
					for (; j < arrayOfByte.length; j = (byte) (j + 1)) localDeviceRecord.serial[j] = arrayOfByte[j];
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("password"));
					j = 0;
					for (; j < arrayOfByte.length; j = (byte) (j + 1)) localDeviceRecord.key[j] = arrayOfByte[j];
					// The stored permission byte is read back as an int and narrowed to a byte.
					localDeviceRecord.mode = ((byte) localCursor
							.getInt(localCursor
									.getColumnIndexOrThrow("permission")));
					accounts[i] = localDeviceRecord;
					i = (byte) (i + 1);
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		}
		catch (Exception localException) {
			localException.printStackTrace();
		}

		return accounts;
	}

	/**
	 * Fills three lists that stay aligned by index: entry n of paramArrayList, pmList and pwIdList
	 * all come from the same GWCP_TABLE row. The return value counts only the rows whose GwCp blob
	 * parsed.
	 */
	public int loadGwCps(ArrayList<SaveData> paramArrayList,
			ArrayList<Byte> pmList, ArrayList<Short> pwIdList) {
		int i = 0;
		// Returns -1 without touching the database if any of the three lists is null.
		if ((paramArrayList == null) || (pmList == null)
				|| (pwIdList == null))
			i = -1;
		else
			try {
				SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
				Cursor localCursor = localSQLiteDatabase.rawQuery(
						"select * from GWCP_TABLE", null);

				if (localCursor.moveToFirst()) {
					int j = 0;
					do {
						// Pm was stored as a byte, and here it is read as a short and narrowed
						// back to a byte.
						pmList.add(Byte.valueOf((byte) localCursor
								.getShort(localCursor
										.getColumnIndexOrThrow("Pm"))));
						pwIdList.add(Short.valueOf(localCursor
								.getShort(localCursor
										.getColumnIndexOrThrow("PwId"))));
						SaveData localSaveData = new SaveData();
						byte[] arrayOfByte = localCursor.getBlob(localCursor
								.getColumnIndexOrThrow("GwCp"));

						// entries that fail to parse are skipped
						if (localSaveData.read(arrayOfByte, 0) == -1) {
							// When the blob fails to parse, the Pm and PwId values just added for
							// this row are removed, so the three lists keep the same length.
							pmList.remove(pmList.size() - 1);
							pwIdList.remove(pwIdList.size() - 1);
							j = i;
							// Inside a do-while, continue jumps to the moveToNext test, so parsing
							// moves on to the next row and j stays at the next free index.
							continue;
						}
						i = j + 1;
						paramArrayList.add(j, localSaveData);
						j = i;
					} while (localCursor.moveToNext());
				}

				localCursor.close();
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}

		return i;
	}

	/**
	 * Returns the Record entries whose GwId equals paramInt. Rows added by the version-7 upgrade
	 * carry GwId -1 and so match only a gateway id of -1.
	 */
	public int loadMcmdCpsForGw(ArrayList<Record> paramArrayList, int paramInt) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
			Cursor localCursor = localSQLiteDatabase.query(
					"MCMDCP_TABLE", new String[] { "McmdCp" }, "GwId=?",
					new String[] { String.valueOf(paramInt) }, null, null, null);

			if (localCursor.moveToFirst()) {
				int j = 0;
				do {
					Record localRecord = new Record();
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("McmdCp"));
					localRecord.read(arrayOfByte, 0);
					i = j + 1;
					paramArrayList.add(j, localRecord);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return i;
	}

	/**
	 * Same as loadMcmdCpsForGw, except that rows are filtered on UserId, which insertMcmdCp fills
	 * from Record.stamp.
	 */
	public int loadMcmdCpsForUser(ArrayList<Record> paramArrayList, long paramLong) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
			Cursor localCursor = localSQLiteDatabase.query(
					"MCMDCP_TABLE", new String[] { "McmdCp" }, "UserId=?",
					new String[] { String.valueOf(paramLong) }, null, null,
					null);

			if (localCursor.moveToFirst()) {
				int j = 0;
				do {
					Record localRecord = new Record();
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("McmdCp"));
					localRecord.read(arrayOfByte, 0);
					i = j + 1;
					paramArrayList.add(j, localRecord);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return i;
	}

	/**
	 * Copies every NVAB_TABLE pair into the list in cursor order and returns the count.
	 */
	public int loadNvAbs(ArrayList<Pair> paramArrayList) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.rawQuery(
					"select * from NVAB_TABLE", null);

			if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
				int j = 0;
				do {
					Pair localPair = new Pair();
					localPair.first = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("NvPp"));
					localPair.second = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("AbType"));
					i = j + 1;
					paramArrayList.add(j, localPair);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return i;
	}

	/**
	 * Each NvCp blob is rebuilt with readFrom(bytes, 0), so its layout must match the toBytes
	 * output written by insertNvCp and updateNvCp.
	 */
	public int loadNvCps(ArrayList<app.evvidex.frame.DeviceRecord> paramArrayList) {
		int i = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
			Cursor localCursor = localSQLiteDatabase.rawQuery(
					"select * from NVCP_TABLE", null);

			if (localCursor.moveToFirst()) {
				int j = 0;
				do {
					app.evvidex.frame.DeviceRecord localNvCp = new app.evvidex.frame.DeviceRecord();
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("NvCp"));
					localNvCp.readFrom(arrayOfByte, 0);
					i = j + 1;
					paramArrayList.add(j, localNvCp);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return i;
	}

	/**
	 * Rebuilds each NvPara from its columns and returns the count. A failure partway through keeps
	 * the entries already added and returns their number.
	 */
	public int loadNvParas(ArrayList<NvPara> paramArrayList) {
		int i = 0;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try {
			localSQLiteDatabase = getReadableDatabase();
			localCursor = localSQLiteDatabase.rawQuery(
					"select * from NVPARA_TABLE", null);

			if (localCursor.moveToFirst()) {
				int j = 0;
				do {
					NvPara localNvPara = new NvPara();
					localNvPara.gwId = localCursor
							.getInt(localCursor
									.getColumnIndexOrThrow("GwId"));
					localNvPara.nvId = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("NvId"));
					localNvPara.type = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("CdType"));
					localNvPara.nvData = localCursor
							.getLong(localCursor
									.getColumnIndexOrThrow("NvData"));
					localNvPara.size = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("Size"));
					// buffer.length comes back from CodeType, which insertNvPara filled from
					// buffer.length.
					localNvPara.buffer.length = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("CodeType"));
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Content"));
					// Copies only size bytes of the stored Content into buffer.data. If Size is
					// larger than the blob or the buffer, arraycopy throws and the catch block
					// ends the load.
					System.arraycopy(arrayOfByte, 0,
							localNvPara.buffer.data, 0, localNvPara.size);
					i = j + 1;
					paramArrayList.add(j, localNvPara);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
			if (localCursor != null) localCursor.close();
			if (localSQLiteDatabase != null) localSQLiteDatabase.close();
		}
		return i;
	}

	/**
	 * Rebuilds each NvType from its columns, copying the Name, Icon and Hint blobs byte by byte
	 * into the arrays the new object already holds, and returns the count.
	 */
	public int loadNvTypes(ArrayList<NvType> paramArrayList) {
		int i = 0;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try {
			localSQLiteDatabase = getWritableDatabase();
			localCursor = localSQLiteDatabase.rawQuery(
					"select * from NVTYPE_TABLE", null);

			if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
				int j = 0;
				do {
					NvType localNvType = new NvType();
					localNvType.nvType = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("NvType"));
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Name"));
					int k = 0;
					for (; k < arrayOfByte.length; k = (byte) (k + 1)) localNvType.name[k] = arrayOfByte[k];
					localNvType.nvPp = localCursor.getShort(localCursor
							.getColumnIndexOrThrow("NvPp"));
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Icon"));
					k = 0;
					for (; k < arrayOfByte.length; k = (byte) (k + 1)) localNvType.icon[k] = arrayOfByte[k];
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Hint"));
					k = 0;
					for (; k < arrayOfByte.length; k = (short) (k + 1))
						localNvType.hint[k] = arrayOfByte[k];
					localNvType.nvData = localCursor
							.getLong(localCursor
									.getColumnIndexOrThrow("NvData"));
					i = j + 1;
					paramArrayList.add(j, localNvType);
					j = i;
				} while (localCursor.moveToNext());
			}

			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
			if (localCursor != null) localCursor.close();
			if (localSQLiteDatabase != null) localSQLiteDatabase.close();
		}
		return i;
	}

	/**
	 * Reads SUBTYPE_TABLE back into LargeFrame objects using the column mapping described on
	 * insertSubType, and returns the number added.
	 */
	public int loadSubTypes(ArrayList<LargeFrame> paramArrayList) {
		int i = 0;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try {
			localSQLiteDatabase = getWritableDatabase();
			localCursor = localSQLiteDatabase.rawQuery(
					"select * from SUBTYPE_TABLE", null);

			if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
				int j = 0;
				do {
					LargeFrame localLargeFrame = new LargeFrame();
					localLargeFrame.subTypeId = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("SubType"));
					byte[] arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Name"));
					int k = 0;
					for (; k < arrayOfByte.length; k = (byte) (k + 1)) localLargeFrame.mac[k] = arrayOfByte[k];
					localLargeFrame.subPp = localCursor
							.getShort(localCursor
									.getColumnIndexOrThrow("SubPp"));
					localLargeFrame.subCpFlags = localCursor
							.getLong(localCursor
									.getColumnIndexOrThrow("Cp"));
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Hint"));
					k = 0;
					for (; k < arrayOfByte.length; k = (short) (k + 1))
						localLargeFrame.dataA[k] = arrayOfByte[k];
					arrayOfByte = localCursor.getBlob(localCursor
							.getColumnIndexOrThrow("Image"));
					k = 0;
					for (; k < arrayOfByte.length; k = (short) (k + 1))
						localLargeFrame.dataB[k] = arrayOfByte[k];
					i = j + 1;
					paramArrayList.add(j, localLargeFrame);
					j = i;
				} while (localCursor.moveToNext());
			}
			localCursor.close();
			localSQLiteDatabase.close();
		} catch (Exception localException) {
			localException.printStackTrace();
			if (localCursor != null) localCursor.close();
			if (localSQLiteDatabase != null) localSQLiteDatabase.close();
		}
		return i;
	}

	/**
	 * Rewrites every column of the row whose AbType equals id. Because id is also written as
	 * AbType, the key itself never changes.
	 */
	public int updateAbType(AbType paramAbType) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("AbType", Short.valueOf(paramAbType.id));
		localContentValues.put("Min", Short.valueOf(paramAbType.minValue));
		localContentValues.put("Max", Short.valueOf(paramAbType.maxValue));
		localContentValues.put("Pos", Short.valueOf(paramAbType.bitOffset));
		localContentValues.put("Count", Short.valueOf(paramAbType.bitLength));
		localContentValues.put("Cp", Long.valueOf(paramAbType.flags));
		localContentValues.put("Name", paramAbType.name);
		localContentValues.put("Icon", paramAbType.iconPrefix);
		localContentValues.put("Hint", paramAbType.hint);
		// update returns the number of rows changed, so 0 means no row with this id existed and
		// nothing was inserted.
		j = localSQLiteDatabase.update("ABTYPE_TABLE", localContentValues,
				"AbType=?",
				new String[] { String.valueOf(paramAbType.id) });
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Replaces the row matched by both UserId and AvId; a pair that is not stored makes this
	 * return 0.
	 */
	public int updateAvCp(AvCp paramAvCp) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("UserId", Long.valueOf(paramAvCp.userId));
		localContentValues.put("AvId", Byte.valueOf(paramAvCp.avId));
		localContentValues.put("AvCp", paramAvCp.toBytes());
		j = localSQLiteDatabase.update("AVCP_TABLE", localContentValues,
				"UserId=? and AvId=?", new String[] {
						String.valueOf(paramAvCp.userId),
						String.valueOf(paramAvCp.avId)
				});
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Changes GwCp and Pm for the given GwId and leaves PwId as it was; updateGwPwId changes only
	 * PwId.
	 */
	public int updateGwCp(int paramInt, byte[] paramArrayOfByte, byte paramByte) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramInt));
		localContentValues.put("GwCp", paramArrayOfByte);
		localContentValues.put("Pm", Byte.valueOf(paramByte));
		j = localSQLiteDatabase.update("GWCP_TABLE", localContentValues,
				"GwId=?", new String[] { String.valueOf(paramInt) });
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Writes GwId back unchanged and sets only PwId, leaving GwCp and Pm as they were.
	 */
	public int updateGwPwId(int paramInt, short paramShort) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramInt));
		localContentValues.put("PwId", Short.valueOf(paramShort));
		j = localSQLiteDatabase.update("GWCP_TABLE", localContentValues,
				"GwId=?", new String[] { String.valueOf(paramInt) });
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Matched on UserId and McmdId, taken from stamp and mode. GwId is rewritten from height, so a
	 * record can move to another gateway while keeping its key.
	 */
	public int updateMcmdCp(Record paramRecord) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("UserId", Long.valueOf(paramRecord.stamp));
		localContentValues.put("McmdId", Byte.valueOf(paramRecord.mode));
		localContentValues.put("GwId", Integer.valueOf(paramRecord.height));
		localContentValues.put("McmdCp", paramRecord.toBytes());
		j = localSQLiteDatabase.update("MCMDCP_TABLE", localContentValues,
				"UserId=? and McmdId=?", new String[] {
						String.valueOf(paramRecord.stamp),
						String.valueOf(paramRecord.mode)
				});
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Matched on GwId and NvId, taken from code and vendor, and replaces the stored NvCp blob.
	 */
	public int updateNvCp(app.evvidex.frame.DeviceRecord paramNvCp) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramNvCp.code));
		localContentValues.put("NvId", Short.valueOf(paramNvCp.vendor));
		localContentValues.put("NvCp", paramNvCp.toBytes());
		j = localSQLiteDatabase.update("NVCP_TABLE", localContentValues,
				"GwId=? and NvId=?", new String[] {
						String.valueOf(paramNvCp.code),
						String.valueOf(paramNvCp.vendor)
				});
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Changes NvData on every row with this GwId and NvId, because insertNvData can leave
	 * duplicates; it returns 0 when no such row exists.
	 */
	public int updateNvData(int paramInt, short paramShort, long paramLong) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramInt));
		localContentValues.put("NvId", Short.valueOf(paramShort));
		localContentValues.put("NvData", Long.valueOf(paramLong));
		j = localSQLiteDatabase.update("NVDATA_TABLE",
				localContentValues, "GwId=? and NvId=?",
				new String[] { String.valueOf(paramInt),
						String.valueOf(paramShort) });
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * The match includes NvData, so a NvPara whose nvData changed since it was stored matches no
	 * row and this returns 0.
	 */
	public int updateNvPara(NvPara paramNvPara) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("GwId", Integer.valueOf(paramNvPara.gwId));
		localContentValues.put("NvId", Short.valueOf(paramNvPara.nvId));
		localContentValues.put("CdType", Short.valueOf(paramNvPara.type));
		localContentValues.put("NvData", Long.valueOf(paramNvPara.nvData));
		localContentValues.put("Size", Short.valueOf(paramNvPara.size));
		localContentValues.put("CodeType",
				Short.valueOf(paramNvPara.buffer.length));
		localContentValues.put("Content", paramNvPara.buffer.data);
		j = localSQLiteDatabase
				.update("NVPARA_TABLE", localContentValues,
						"GwId=? and NvId=? and NvData=?", new String[] {
								String.valueOf(paramNvPara.gwId),
								String.valueOf(paramNvPara.nvId),
								String.valueOf(paramNvPara.nvData)
						});
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Matched on nvType and rewrites every column; the key is written with the same value.
	 */
	public int updateNvType(NvType paramNvType) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("NvType", Short.valueOf(paramNvType.nvType));
		localContentValues.put("Name", paramNvType.name);
		localContentValues.put("NvPp", Short.valueOf(paramNvType.nvPp));
		localContentValues.put("Icon", paramNvType.icon);
		localContentValues.put("Hint", paramNvType.hint);
		localContentValues.put("NvData", Long.valueOf(paramNvType.nvData));
		j = localSQLiteDatabase.update("NVTYPE_TABLE", localContentValues,
				"NvType=?", new String[] { String.valueOf(paramNvType.nvType) });
		localSQLiteDatabase.close();
		return j;
	}

	public int updateSubType(LargeFrame paramLargeFrame) {
		int j;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("SubType", Short.valueOf(paramLargeFrame.subTypeId));
		localContentValues.put("Name", paramLargeFrame.mac);
		localContentValues.put("SubPp", Short.valueOf(paramLargeFrame.subPp));
		localContentValues.put("Cp", Long.valueOf(paramLargeFrame.subCpFlags));
		localContentValues.put("Hint", paramLargeFrame.dataA);
		localContentValues.put("Image", paramLargeFrame.dataB);
		// Matched on the subTypeId value, which is also the SubType being written.
		j = localSQLiteDatabase.update("SUBTYPE_TABLE", localContentValues,
				"SubType=?",
				new String[] { String.valueOf(paramLargeFrame.subTypeId) });
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * Sets one counter of the Version=1 row, chosen by the same column numbers that
	 * getVersionColumn uses. For example, column 3 with version 12 sets NvPara to 12 and returns 1
	 * when the row exists.
	 */
	public int updateVersion(int column, int version) {
		int j = -1;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ContentValues localContentValues = new ContentValues();
		switch (column) {
		case 0:
			// Column 0 always writes 1 whatever the version argument is, which keeps the row
			// findable by the Version=? match below.
			localContentValues.put("Version", Integer.valueOf(1));
			break;
		case 1:
			localContentValues.put("Gw", Integer.valueOf(version));
			break;
		case 2:
			localContentValues.put("Nv", Integer.valueOf(version));
			break;
		case 3:
			localContentValues.put("NvPara", Integer.valueOf(version));
			break;
		case 4:
			localContentValues.put("Gp", Integer.valueOf(version));
			break;
		case 5:
			localContentValues.put("ChType", Integer.valueOf(version));
			break;
		case 6:
			localContentValues.put("NvType", Integer.valueOf(version));
			break;
		case 7:
			localContentValues.put("AbType", Integer.valueOf(version));
			break;
		case 8:
			localContentValues.put("ChNv", Integer.valueOf(version));
			break;
		case 9:
			localContentValues.put("NvAb", Integer.valueOf(version));
			break;
		case 10:
			localContentValues.put("SubType", Integer.valueOf(version));
			break;
		// Column numbers 12 and 14 both go to the Mcmd column.
		case 12:
		case 14:
			localContentValues.put("Mcmd", Integer.valueOf(version));
			break;
		// Case 13 has no break and falls into the empty case 11, so Av is still written; column 11
		// alone writes nothing.
		case 13:
			localContentValues.put("Av", Integer.valueOf(version));
		case 11:
		}
		// unknown columns leave the values empty and return -1
		if (localContentValues.size() > 0) {
			j = localSQLiteDatabase.update("DATA_VERSION", localContentValues,
					"Version=?",
					new String[] { String.valueOf(1) });
		}
		localSQLiteDatabase.close();
		return j;
	}

	/**
	 * The clear methods pass a null where clause, which deletes every row in the table and returns
	 * the number removed.
	 */
	public int clearGwCp() {
		int i;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		i = localSQLiteDatabase.delete("GWCP_TABLE", null, null);
		localSQLiteDatabase.close();
		return i;
	}

	public int clearMcmdCp() {
		int i;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		i = localSQLiteDatabase.delete("MCMDCP_TABLE", null, null);
		localSQLiteDatabase.close();
		return i;
	}

	public int clearNvCp() {
		int i;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		i = localSQLiteDatabase.delete("NVCP_TABLE", null, null);
		localSQLiteDatabase.close();
		return i;
	}

	public int clearNvPara() {
		int i;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		i = localSQLiteDatabase.delete("NVPARA_TABLE", null, null);
		localSQLiteDatabase.close();
		return i;
	}

	public int clearAccounts() {
		int i;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		i = localSQLiteDatabase.delete("ACCOUNT_TABLE", null, null);
		localSQLiteDatabase.close();
		return i;
	}

	/**
	 * The delete methods below that catch exceptions return 0 when the delete throws, the same
	 * value as when nothing matched.
	 */
	public int deleteAbType(short paramShort){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("ABTYPE_TABLE", "AbType=?",
					new String[] { String.valueOf(paramShort) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	public int deleteAvCp(long paramLong, byte paramByte){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();

			ret = localSQLiteDatabase
					.delete("AVCP_TABLE", "UserId=? and AvId=?",
							new String[] { String.valueOf(paramLong),
									String.valueOf(paramByte)});
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	/**
	 * Removes only the row whose three types all match; a row differing in any one of them stays.
	 */
	public int deleteChNv(short chType, short nvType,
							  short subType){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();

			ret = localSQLiteDatabase
					.delete("CHNV_TABLE",
							"ChType=? and NvType=? and SubType=?",
							new String[] { String.valueOf(chType),
									String.valueOf(nvType),
									String.valueOf(subType) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}// 删除数据调用

	public int deleteGwCp(int paramInt){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("GWCP_TABLE", "GwId=?",
					new String[] { String.valueOf(paramInt) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	public int deleteMcmdCp(long userId, byte mcmdId){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("MCMDCP_TABLE",
					"UserId=? and McmdId=?",
					new String[] { String.valueOf(userId),
							String.valueOf(mcmdId) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	/**
	 * Removes every command entry stored under this GwId, whatever its UserId or McmdId.
	 */
	public int deleteMcmdCpsForGw(int paramInt){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("MCMDCP_TABLE", "GwId=?",
					new String[] { String.valueOf(paramInt) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	public int deleteNvAb(short nvPp, short abType){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("NVAB_TABLE",
					"NvPp=? and AbType=?",
					new String[] { String.valueOf(nvPp),
							String.valueOf(abType) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	public int deleteNvCp(int paramInt, short paramShort){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("NVCP_TABLE",
					"GwId=? and NvId=?", new String[] {
							String.valueOf(paramInt),
							String.valueOf(paramShort) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	/**
	 * Removes only the NvPara rows matching GwId, NvId and NvData. This method has no try block,
	 * so a database error reaches the caller.
	 */
	public int deleteNvParaEntry(int gwId, short nvId, long nvData){
		int ret;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ret = localSQLiteDatabase.delete("NVPARA_TABLE",
				"GwId=? and NvId=? and NvData=?",
				new String[] { String.valueOf(gwId), String.valueOf(nvId),
						String.valueOf(nvData) });
		localSQLiteDatabase.close();
		return ret;
	}// 删除数据调用

	/**
	 * Removes every NvPara row for this GwId and NvId, whatever its NvData; database errors reach
	 * the caller.
	 */
	public int deleteNvPara(int paramInt, short paramShort) {
		int ret;
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		ret = localSQLiteDatabase.delete("NVPARA_TABLE", "GwId=? and NvId=?",
				new String[] { String.valueOf(paramInt),
						String.valueOf(paramShort) });
		localSQLiteDatabase.close();
		return ret;
	}// 删除数据调用

	public int deleteNvType(short paramShort){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("NVTYPE_TABLE", "NvType=?",
					new String[] { String.valueOf(paramShort) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	public int deleteSubType(short paramShort){
		int ret = 0;
		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			ret = localSQLiteDatabase.delete("SUBTYPE_TABLE", "SubType=?",
					new String[] { String.valueOf(paramShort) });
			localSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}// 删除数据调用

	/**
	 * Reads one counter from the Version=1 row using the numbering of updateVersion. It returns -1
	 * when the row is missing or the column number is not handled, for example 11.
	 */
	public int getVersionColumn(int paramInt) {
		int i = -1;
		SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
		Cursor localCursor;
		String column;
		switch (paramInt) {
		case 0:
			column = "Version";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Version" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			// On a newly opened cursor, moveToNext moves to the first row, so this reads that row
			// when there is one.
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 1:
			column = "Gw";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Gw" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 2:
			column = "Nv";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Nv" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 3:
			column = "NvPara";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "NvPara" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 4:
			column = "Gp";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Gp" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 5:
			column = "ChType";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "ChType" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 6:
			column = "NvType";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "NvType" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 7:
			column = "AbType";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "AbType" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 8:
			column = "ChNv";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "ChNv" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 9:
			column = "NvAb";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "NvAb" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 10:
			column = "SubType";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "SubType" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		// Column numbers 12 and 14 both read the Mcmd column, as they do in updateVersion.
		case 12:
		case 14:
			column = "Mcmd";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Mcmd" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		case 13:
			column = "Av";
			localCursor = localSQLiteDatabase.query("DATA_VERSION",
					new String[] { "Av" }, "Version=?",
					new String[] { String.valueOf(1) }, null, null,
					null);
			if (localCursor.moveToNext()) i = localCursor
					.getInt(localCursor.getColumnIndexOrThrow(column));
			break;
		default:
			// No cursor is opened for an unhandled number, so only the database is closed below.
			localCursor = null;
			break;
		}
		if (localCursor != null) {
			localCursor.close();
		}
		localSQLiteDatabase.close();
		return i;
	}

	/**
	 * Looks up NvData for one GwId and NvId pair. paramArrayOfLong must have at least one element,
	 * because only index 0 receives the value.
	 */
	public boolean findNvData(int paramInt, short paramShort,
			long[] paramArrayOfLong){
		boolean ret = false;
		SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
		Cursor localCursor = localSQLiteDatabase.query("NVDATA_TABLE",
				new String[] { "GwId", "NvId", "NvData" },
				"GwId=? and NvId=?", new String[] {
						String.valueOf(paramInt),
						String.valueOf(paramShort) }, null, null,
				null);
		// Only the first matching row is read; the array is not touched when there is no match,
		// and false is returned.
		if (localCursor.moveToNext()) {
			paramArrayOfLong[0] = localCursor.getLong(localCursor
					.getColumnIndexOrThrow("NvData"));
			ret = true;
		}
		localCursor.close();
		localSQLiteDatabase.close();
		return ret;
	}

	/**
	 * The receive thread and the main thread share this helper: each call takes its own reference
	 * on the one open database, so the close that ends one call does not close it under another.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Every method here calls close once per call; the extra reference taken here is what that
		// close releases.
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Same extra reference as in getWritableDatabase, matched by the close in each read
		// method.
		SQLiteDatabase db = super.getReadableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * Runs only when the database file does not yet exist. SQLiteOpenHelper then records
	 * OSC_DB_VERSION and does not call onUpgrade, so a new database goes only through this path.
	 */
	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		if (debug) {
			Log.d("DataBase", "DataBase onCreate");
		}

		// Statements run in list order, so a statement that depends on another table must come
		// after it in the list.
		ArrayList<String> coreTables = DatabaseSchema.createCoreTables();
		for (int k = 0; k < coreTables.size(); k++) {
			paramSQLiteDatabase.execSQL(coreTables.get(k));
		}

		ArrayList<String> gatewayTables = DatabaseSchema.createGatewayTables();
		for (int k = 0; k < gatewayTables.size(); k++) {
			paramSQLiteDatabase.execSQL(gatewayTables.get(k));
		}
	}

	/**
	 * Runs when the stored version is below OSC_DB_VERSION. For example, old 4 and new 7 runs the
	 * steps for 5, 6 and 7 and skips the step for 2.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion,
			int newVersion) {
		if (debug) {
			Log.d("DataBase", "DataBase onUpgrade old:" + oldVersion
					+ "  new:" + newVersion);
		}
		String sql;
		// Each step runs when oldVersion is below it and newVersion reaches it, in ascending order.
		if ((oldVersion < 2) && (newVersion >= 2)) {
			// Adds the table used by insertNvData, updateNvData and findNvData.
			sql = "create table NVDATA_TABLE (id integer primary key autoincrement, GwId integer, NvId short, NvData long)";
			paramSQLiteDatabase.execSQL(sql);
		}
		if ((oldVersion < 5) && (newVersion >= 5)) {
			// SQLite does not enforce varchar lengths, so McmdCp blobs of any size are stored as
			// written.
			sql = String
					.format("create table MCMDCP_TABLE (id integer primary key autoincrement, UserId long, McmdId byte, McmdCp varchar(%d))",
							new Object[] { Short.valueOf((short) 360) });
			paramSQLiteDatabase.execSQL(sql);
		}
		// Creates AVCP_TABLE for the AvCp methods; like the other steps, it runs only when the
		// database is upgraded from a version below this one.
		if ((oldVersion < 6) && (newVersion >= 6)) {
			sql = String
					.format("create table AVCP_TABLE (id integer primary key autoincrement, UserId long, AvId byte, AvCp varchar(%d))",
							new Object[] { Integer.valueOf(354) });
			paramSQLiteDatabase.execSQL(sql);
		}
		// A table created by the version-5 step has no GwId column, so this step adds one unless
		// the table's create statement already mentions it.
		if ((oldVersion < 7) && (newVersion >= 7)) {
			if (debug) {
				Log.d("DataBase", "DataBase onUpgrade ALTER_1");
			}
			Cursor cursor = null;
			try {
				// sqlite_master holds each table's create statement; LIKE '%GwId%' finds the name
				// anywhere in that text, and SQLite's LIKE ignores ASCII case by default.
				String[] args = { "MCMDCP_TABLE", "%GwId%" };
				cursor = paramSQLiteDatabase
						.rawQuery(
								"select * from sqlite_master where name = ? and sql like ?",
                                args);

				if (debug) {
					Log.d("DataBase", "DataBase onUpgrade ALTER_2");
				}
				// true when MCMDCP_TABLE already has a GwId column
				boolean bool = (cursor != null)
						&& cursor.moveToFirst();

				if (debug) {
					Log.d("DataBase", "DataBase onUpgrade ALTER_3");
				}
				if (!bool) {
					if (debug) {
						Log.d("DataBase", "DataBase onUpgrade ALTER_4");
					}

					// Existing rows get GwId -1, so loadMcmdCpsForGw and deleteMcmdCpsForGw match
					// them only for a gateway id of -1.
					paramSQLiteDatabase
							.execSQL("ALTER TABLE MCMDCP_TABLE ADD COLUMN GwId integer DEFAULT -1");
					if (debug)
						Log.d("DataBase", "DataBase onUpgrade ALTER_5");
				}
			}
			catch (Exception localException) {
				// Errors here are only logged, so onUpgrade still returns normally and
				// SQLiteOpenHelper records the new version even if the column was not added.
				Log.e("DataBase",
						"DataBase onUpgrade ALTER_6..." + localException.getMessage());
			} finally {
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
			}
		}
	}
}
