/*
 * Represents a user account parsed from a server JSON object, with flags for linked social
 * networks. Its parcel form starts with a version number, which the Parcel constructor checks
 * before reading anything else. marshall and unmarshall turn that parcel into a string and back
 * for storage. getUserName and getUserBalance derive display values from the parsed fields.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.utils.L;

public class User extends GrandValue {

    // JSON FIELDS
    public static final String ID = "id";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String EMAIL = "email";
    public static final String EMAIL_REAL = "email_real";
    public static final String CONFIRMED = "confirmed";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String SESSION = "session";
    public static final String AVATAR = "avatar";
    public static final String BASIC = "basic";
    public static final String BONUS = "bonus";
    public static final String JOINED = "joined";

    public int id;
    public String firstname;
    public String lastname;
    public String email;
    public int email_real;
    public int confirmed;
    public int gender;
    public String birthday;
    public String session;
    public String avatar;
    // СЧЁТ
    public float basic;
    public float bonus;

    public boolean joinFb;
    public boolean joinVk;
    public boolean joinTw;


    public User() {
        id = 0;
        firstname = null;
        lastname = null;
        email = null;
        email_real = 0;
        confirmed = 0;
        gender = 0;
        birthday = null;
        session = null;
        avatar = null;
    }

    /**
     * Written first into every parcel and compared on reading; changing the layout of
     * writeToParcel needs this number raised, so older stored strings are rejected instead of
     * misread.
     */
    private static final int VERSION = 1;

    public static final class IncompatibleVersionExeption extends Exception {
        public IncompatibleVersionExeption(){}
        public IncompatibleVersionExeption(String message) {
            super(message);
        }
    }

    /**
     * basic and bonus come from optDouble without a default, so a missing key leaves them NaN. The
     * joined object holds one object per linked account, and each one's type string sets the
     * matching flag; other types are ignored.
     */
    public User(JSONObject jso) {
        id = jso.optInt(ID);
        firstname = jsonOptString(jso, FIRST_NAME);
        lastname = jsonOptString(jso, LAST_NAME);
        email = jsonOptString(jso, EMAIL);
        email_real = jso.optInt(EMAIL_REAL);
        confirmed = jso.optInt(CONFIRMED);
        gender = jso.optInt(GENDER);
        birthday = jsonOptString(jso, BIRTHDAY);
        session = jsonOptString(jso, SESSION);
        avatar = jsonOptString(jso, AVATAR);
        basic = (float)jso.optDouble(BASIC);
        bonus = (float)jso.optDouble(BONUS);

        JSONObject joinedSoc = jso.optJSONObject(JOINED);
        if (joinedSoc != null) {
            Iterator<String> it = joinedSoc.keys();
            while (it.hasNext()) {
                String name = it.next();
                JSONObject j = joinedSoc.optJSONObject(name);
                if ("facebook".equals(j.optString("type"))) {
                    joinFb = true;
                }
                if ("vkontakte".equals(j.optString("type"))) {
                    joinVk = true;
                }
                if ("twitter".equals(j.optString("type"))) {
                    joinTw = true;
                }

            }

        }

    }


    /**
     * Throws IncompatibleVersionExeption before reading anything else when the leading version
     * differs from VERSION; the remaining reads follow the order of writeToParcel exactly.
     */
    public User(Parcel parcel) throws IncompatibleVersionExeption {
        int version = parcel.readInt();
        if (version != VERSION) {
            throw new IncompatibleVersionExeption("Passed parcel object has incompatible VERSION");
        }

        id = parcel.readInt();
        email_real = parcel.readInt();
        confirmed = parcel.readInt();
        gender = parcel.readInt();
        basic = parcel.readFloat();
        bonus = parcel.readFloat();
        firstname = parcel.readString();
        lastname = parcel.readString();
        email = parcel.readString();
        birthday = parcel.readString();
        session = parcel.readString();
        avatar = parcel.readString();
        joinFb = readBoolean(parcel);
        joinVk = readBoolean(parcel);
        joinTw = readBoolean(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VERSION);
        dest.writeInt(id);
        dest.writeInt(email_real);
        dest.writeInt(confirmed);
        dest.writeInt(gender);
        dest.writeFloat(basic);
        dest.writeFloat(bonus);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeString(session);
        dest.writeString(avatar);
        writeBoolean(dest, joinFb);
        writeBoolean(dest, joinVk);
        writeBoolean(dest, joinTw);
    }

    private static final String MARSHALL_ENCODING = "ISO-8859-1";

    /**
     * ISO-8859-1 maps each of the 256 byte values to exactly one character, so the parcel bytes
     * survive the trip through a String and back in unmarshall. Returns null if the charset is
     * unavailable.
     */
    public String marshall(){
        String res = null;
        try {
            final Parcel parcel = Parcel.obtain();

            writeToParcel(parcel, 0);

            byte[] bytes = parcel.marshall();
            res = new String(bytes, MARSHALL_ENCODING);
            parcel.recycle();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }

        return res;
    }

    /**
     * unmarshall leaves the parcel's position at the end of the data, so it is reset to 0 before
     * reading; the parcel is recycled in every case, and a version mismatch propagates to the
     * caller.
     */
    public static User unmarshall(String string) throws IncompatibleVersionExeption {
        final Parcel parcel = Parcel.obtain();
        try {
            byte[] binaryData = string.getBytes(MARSHALL_ENCODING);
            parcel.unmarshall(binaryData, 0, binaryData.length);
            parcel.setDataPosition(0);
            return new User(parcel);
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        } finally {
            parcel.recycle();
        }
        return null;
    }

    /**
     * Builds "first last" from whichever names are present, and a first name alone keeps a
     * trailing space. With no names it falls back to email, and with no email to the literal
     * "User".
     */
    public String getUserName() {
        String userName = "";
        if (!TextUtils.isEmpty(firstname)) {
            userName += firstname + " ";
        }
        if (!TextUtils.isEmpty(lastname)) {
            userName += lastname;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = email;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = "User";
        }
        return userName;
    }
    /**
     * Only basic goes into the Balance; bonus is not included.
     */
    public Balance getUserBalance() {
        Balance balance = new Balance(basic);
        return balance;
    }

    /**
     * createFromParcel swallows a version mismatch and returns null, so callers of the creator
     * must handle a null user.
     */
    public static final BaseCreator<User> CREATOR = new BaseCreator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            User user = null;
            try {
                user = new User(source);
            } catch (IncompatibleVersionExeption ignored) {}
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromJson(JSONObject json) {

            return new User(json);
        }
    };
}
