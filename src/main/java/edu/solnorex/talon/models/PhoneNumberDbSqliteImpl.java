/*
 * Stores phone numbers in a SQLite table keyed by contact id and reads them back per contact. At
 * construction the base adapter registers this table's create and drop statements with the shared
 * helper. Inserts go through a prepared-statement helper that is built on the first addPhoneNumber
 * call and then reused. Reads run a parameterised query and copy each row into a PhoneNumber
 * through a cursor helper that looks up column positions once per cursor.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.PhoneNumber;
import edu.solnorex.talon.helpers.ISqliteHelper;

/**
 * One instance per injector. The insert helper below belongs to the instance, so it is built
 * against the database of this instance's helper.
 */
@Singleton
public class PhoneNumberDbSqliteImpl extends SqliteAdapter implements
		IPhoneNumberDb {

	public static final String DATABASE_TABLE = "phoneNumbers";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_EXTENSION = "extension";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CONTACT_ID = "contactId";

	private PhoneNumberInsertHelper insertHelper;

	@Inject
	public PhoneNumberDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {

		// Each row has its own autoincrement _id, while contactId is a plain integer with no
		// uniqueness, so one contact can own many numbers.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_NUMBER + " text, " + KEY_EXTENSION + " text, " + KEY_TYPE
				+ " text, " + KEY_CONTACT_ID + " integer );";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addPhoneNumber(PhoneNumber phoneNumber) {

		// Created on the first insert and reused afterwards, so the table's column positions are
		// looked up only once.
		if (insertHelper == null) {
			insertHelper = new PhoneNumberInsertHelper();
		}

		return insertHelper.Insert(phoneNumber);

	}

	@Override
	public PhoneNumber[] fetchPerContactId(long contactId) {

		Cursor cursor = query(DATABASE_TABLE, KEY_CONTACT_ID + "=?",
				getSelectionArgs(contactId));

		// The array is sized from the row count before iterating, so a contact with no numbers
		// yields an empty array rather than null.
		PhoneNumber[] returnedPhoneNumbers = new PhoneNumber[cursor.getCount()];

		PhoneNumberCursorHelper cursorHelper = new PhoneNumberCursorHelper(
				cursor);

		int index = 0;
		// A fresh cursor sits before its first row, so moveToNext visits each row once, in the
		// order the query returns them.
		while (cursor.moveToNext()) {
			returnedPhoneNumbers[index] = cursorHelper.Get(cursor);
			index++;
		}

		cursor.close();
		return returnedPhoneNumbers;
	}

	@Override
	public void clear() {
		// No where clause is passed, so every phone number of every contact is removed.
		delete(DATABASE_TABLE);
	}

	protected final class PhoneNumberInsertHelper {

		private DatabaseUtils.InsertHelper insertHelper;

		private int numberColumnIndex;
		private int extensionColumnIndex;
		private int typeColumnIndex;
		private int contactIdColumnIndex;

		public PhoneNumberInsertHelper() {
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(),
					DATABASE_TABLE);

			this.numberColumnIndex = insertHelper.getColumnIndex(KEY_NUMBER);
			this.extensionColumnIndex = insertHelper
					.getColumnIndex(KEY_EXTENSION);
			this.typeColumnIndex = insertHelper.getColumnIndex(KEY_TYPE);
			this.contactIdColumnIndex = insertHelper
					.getColumnIndex(KEY_CONTACT_ID);
		}

		protected long Insert(PhoneNumber phoneNumber) {
			// Resets the bound values for a new insert, then each of the four columns is bound
			// from the PhoneNumber; execute returns the new row id, or -1 if the insert fails.
			insertHelper.prepareForInsert();

			insertHelper.bind(numberColumnIndex, phoneNumber.getNumber());
			insertHelper.bind(extensionColumnIndex, phoneNumber.getExtension());
			insertHelper.bind(typeColumnIndex, phoneNumber.getType());
			insertHelper.bind(contactIdColumnIndex, phoneNumber.getContactId());

			return insertHelper.execute();
		}

	}

	protected final class PhoneNumberCursorHelper {

		private int numberColumnIndex;
		private int extensionColumnIndex;
		private int typeColumnIndex;
		private int contactIdColumnIndex;

		public PhoneNumberCursorHelper(Cursor cursor) {
			this.numberColumnIndex = cursor.getColumnIndex(KEY_NUMBER);
			this.extensionColumnIndex = cursor.getColumnIndex(KEY_EXTENSION);
			this.typeColumnIndex = cursor.getColumnIndex(KEY_TYPE);
			this.contactIdColumnIndex = cursor.getColumnIndex(KEY_CONTACT_ID);
		}

		protected PhoneNumber Get(Cursor cursor) {
			PhoneNumber phoneNumber = new PhoneNumber();

			phoneNumber.setNumber(cursor.getString(numberColumnIndex));
			phoneNumber.setExtension(cursor.getString(extensionColumnIndex));
			phoneNumber.setType(cursor.getString(typeColumnIndex));
			phoneNumber.setContactId(cursor.getLong(contactIdColumnIndex));

			return phoneNumber;
		}
	}
}
