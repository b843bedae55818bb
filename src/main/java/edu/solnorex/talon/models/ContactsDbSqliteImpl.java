/*
 * Stores contacts in a SQLite table and hands each contact's phone numbers to the injected
 * IPhoneNumberDb, linked by the contact's id. Inserts go through ContactInsertHelper, which wraps
 * Android's DatabaseUtils.InsertHelper and resolves column indexes once for reuse. Reads go
 * through ContactCursorHelper, which resolves column indexes once per cursor and then builds a
 * Contact for each row, fetching that contact's phone numbers as it goes. clear and addContact
 * touch both stores, phone numbers first. phoneNumberStorage is field-injected, so Guice sets it
 * only after the constructor returns.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.contracts.PhoneNumber;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ContactsDbSqliteImpl extends SqliteAdapter implements IContactsDb {

    /****************************************************************************************************
     * Class Configuration
     ****************************************************************************************************/
    public static final String DATABASE_TABLE = "contacts";
    // Fields
    public static final String KEY_CONTACT_ID = "contactId";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_EMAIL_ADDRESS = "emailAddress";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TYPE = "type";

    @Inject
    public ContactsDbSqliteImpl(ISqliteHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /**
     * Separate store for phone numbers. The contacts table has no phone column, so every read and
     * write of numbers passes through this object.
     */
    @Inject
    IPhoneNumberDb phoneNumberStorage;

    /****************************************************************************************************
     * SqliteAdapter Implementation
     ****************************************************************************************************/
    @Override
    public String getCreateStatement() {
        // contactId is neither unique nor indexed. fetchContact returns only the first row that
        // matches.
        return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                KEY_CONTACT_ID + " integer, " +
                KEY_FIRST_NAME + " text, " +
                KEY_LAST_NAME + " text, " +
                KEY_EMAIL_ADDRESS + " text, " +
                KEY_CATEGORY + " text, " +
                KEY_TYPE + " text " +
                ");";
    }

    @Override
    public String getDropStatement() {
        return "drop table if exists " + DATABASE_TABLE + ";";
    }

    /****************************************************************************************************
     * IContactsDb Implementation
     ****************************************************************************************************/
    @Override
    public void clear() {
        // Phone numbers are cleared before the contact rows are deleted.
        phoneNumberStorage.clear();
        delete(DATABASE_TABLE);
    }


    /**
     * Bound to the database handle of this store's helper when the first contact is added.
     */
    private ContactInsertHelper insertHelper;

    @Override
    public long addContact(Contact contact) {
        // Created on the first call and then reused, so its cached column indexes assume the
        // table's columns stay the same while this store lives.
        if(insertHelper == null)
            insertHelper = new ContactInsertHelper();
        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
            // Each number is stamped with the contact's own id, not its row _id.
            // ContactCursorHelper.Get later uses the same id to fetch the numbers back. Numbers
            // are stored before the contact row, so they remain even if the contact insert fails.
            phoneNumber.setContactId(contact.getId());
            phoneNumberStorage.addPhoneNumber(phoneNumber);
        }

        // Returns the result of InsertHelper.execute: the new row id, or -1 if the insert fails.
        return insertHelper.Insert(contact);
    }

    protected final class ContactInsertHelper {
        private DatabaseUtils.InsertHelper insertHelper;
        private int contactIdColumnIndex;
        private int firstNameColumnIndex;
        private int lastNameColumnIndex;
        private int categoryColumnIndex;
        private int emailAddressColumnIndex;
        private int typeColumnIndex;

        public ContactInsertHelper() {
            // Column indexes are looked up once here, so each Insert only binds values by
            // position.
            this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(), ContactsDbSqliteImpl.DATABASE_TABLE);
            this.contactIdColumnIndex = insertHelper.getColumnIndex(KEY_CONTACT_ID);
            this.firstNameColumnIndex = insertHelper.getColumnIndex(KEY_FIRST_NAME);
            this.lastNameColumnIndex = insertHelper.getColumnIndex(KEY_LAST_NAME);
            this.categoryColumnIndex = insertHelper.getColumnIndex(KEY_CATEGORY);
            this.emailAddressColumnIndex = insertHelper.getColumnIndex(KEY_EMAIL_ADDRESS);
            this.typeColumnIndex = insertHelper.getColumnIndex(KEY_TYPE);
        }

        protected long Insert(Contact model) {
            // prepareForInsert resets the previous bindings before a new row. Every column is then
            // bound, so no value carries over from one contact to the next.
            insertHelper.prepareForInsert();
            insertHelper.bind(contactIdColumnIndex, model.getId());
            insertHelper.bind(firstNameColumnIndex, model.getFirstName());
            insertHelper.bind(lastNameColumnIndex, model.getLastName());
            insertHelper.bind(categoryColumnIndex, model.getCategory());
            insertHelper.bind(emailAddressColumnIndex, model.getEmailAddress());
            insertHelper.bind(typeColumnIndex, model.getType());
            return insertHelper.execute();
        }
    }

    @Override
    public List<Contact> fetchAll() {
        List<Contact> result = new ArrayList<Contact>();
        Cursor cursor = query(ContactsDbSqliteImpl.DATABASE_TABLE, KEY_LAST_NAME);

        // Built from the cursor's columns before the loop, so the rows that follow need no lookups
        // by name.
        ContactCursorHelper contactCursorHelper = new ContactCursorHelper(cursor);
        while (cursor.moveToNext())
            result.add(contactCursorHelper.Get(cursor));
        cursor.close();
        return result;
    }

    @Override
    public Contact fetchContact(long id) {
        Contact contact = null;
        // Only the first matching row is used. Null is returned when no contact has this id.
        Cursor cursor = query(ContactsDbSqliteImpl.DATABASE_TABLE, KEY_CONTACT_ID + "=?", getSelectionArgs(id));

        ContactCursorHelper contactCursorHelper = new ContactCursorHelper(cursor);
        if (cursor.moveToNext())
            contact = contactCursorHelper.Get(cursor);
        cursor.close();
        return contact;
    }

    protected final class ContactCursorHelper {
        private int contactIdColumnIndex;
        private int firstNameColumnIndex;
        private int lastNameColumnIndex;
        private int categoryColumnIndex;
        private int emailAddressColumnIndex;
        private int typeColumnIndex;

        public ContactCursorHelper(Cursor cursor) {
            this.contactIdColumnIndex = cursor.getColumnIndex(KEY_CONTACT_ID);
            this.firstNameColumnIndex = cursor.getColumnIndex(KEY_FIRST_NAME);
            this.lastNameColumnIndex = cursor.getColumnIndex(KEY_LAST_NAME);
            this.categoryColumnIndex = cursor.getColumnIndex(KEY_CATEGORY);
            this.emailAddressColumnIndex = cursor.getColumnIndex(KEY_EMAIL_ADDRESS);
            this.typeColumnIndex = cursor.getColumnIndex(KEY_TYPE);
        }

        protected Contact Get(Cursor cursor){
            Contact contact = new Contact();
            contact.setId(cursor.getLong(contactIdColumnIndex));
            contact.setFirstName(cursor.getString(firstNameColumnIndex));
            contact.setLastName(cursor.getString(lastNameColumnIndex));
            contact.setCategory(cursor.getString(categoryColumnIndex));
            contact.setEmailAddress(cursor.getString(emailAddressColumnIndex));
            contact.setType(cursor.getString(typeColumnIndex));
            // Numbers are looked up by contactId, the same value addContact stamped onto each
            // phone number.
            contact.setPhoneNumbers(phoneNumberStorage.fetchPerContactId(contact.getId()));
            return contact;
        }
    }
}
