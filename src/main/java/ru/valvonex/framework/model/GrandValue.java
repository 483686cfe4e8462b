/*
 * Reflective base for value objects: subclasses declare public fields tagged with @Value, and the
 * static methods here read those fields from a JSONObject, move them through an Android Parcel,
 * and derive equals, hashCode and toString from them. The JSON side and the three Object methods
 * only consider fields whose annotation key is non-empty, while the Parcel side uses fields whose
 * parcelable flag is set. createFromJson and createFromParcel both build the object through a
 * public no-argument constructor before filling fields, and getCreator wraps createFromParcel as a
 * Parcelable.Creator. Writing and reading a Parcel walk getFields() of the same class, so both
 * sides must see the same fields in the same order. The final json and parcel helpers serve
 * subclasses that convert fields by hand.
 */
package ru.valvonex.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.L;

public class GrandValue implements Parcelable {
    /**
     * Gates the timing and mismatch messages sent to L.d; when false, timestamps are still taken
     * but nothing is logged.
     */
    private static boolean LOGGING = false;

    @Override
    public int describeContents() {
        // writeToParcel writes no file descriptors, so no content flags are reported.
        return 0;
    }

    public void afterCreateFromJson(final JSONObject jsonObject) throws JSONException {
    }

    /**
     * The set shared by the array branches of the JSON, Parcel and toString code: the double,
     * float, long, int and boolean primitives plus String. Boxed types such as Integer are not
     * included, so an Integer field falls through to the unknown-type branches.
     */
    public static boolean isSupportedPrimitive(final Class<?> clazz) {
        return clazz.equals(Double.TYPE)
                || clazz.equals(Float.TYPE)
                || clazz.equals(Long.TYPE)
                || clazz.equals(Integer.TYPE)
                || clazz.equals(Boolean.TYPE)
                || clazz.equals(String.class);
    }

    /**
     * Instantiates clazz through createInstance and then fills it via fillFromJson, so a missing
     * public no-argument constructor fails before any JSON is read. Nested GrandValue fields and
     * array elements come back here recursively.
     */
    public static <T extends GrandValue> T createFromJson(final JSONObject jsonObject, final Class<T> clazz) throws JSONException {
        final long time = System.currentTimeMillis();

        final T result = createInstance(clazz);
        if (LOGGING) {
            L.d("Time of creating object: " + (System.currentTimeMillis() - time));
        }
        fillFromJson(result, jsonObject, clazz);

        return result;
    }

    public static <T extends GrandValue> void fillFromJson(final T result, final JSONObject jsonObject, final Class<T> clazz)
            throws JSONException {
        final long time = System.currentTimeMillis();

        for (Field field : clazz.getFields()) {
            final Value annot = field.getAnnotation(Value.class);
            if (annot != null) {
                // An empty key opts the field out of JSON reading, and also out of equals,
                // hashCode and toString.
                if (!annot.key().equals("")) {
                    final Class<?> type = field.getType();
                    final String key = annot.key();
                    try {
                        setFieldFromJson(jsonObject, key, field, result, type);
                    } catch (IllegalArgumentException e) {
                        // Field.set or Array.set throws IllegalArgumentException when the JSON
                        // value cannot be stored, as when a fractional number meets an int[] slot;
                        // the message includes the raw JSON value.
                        throw new JSONException("Type of field: " + type + " is not match with type of " + jsonObject.get(key));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Field " + field.getName() + " is not visible", e);
                    } catch (UnknownFieldTypeException e) {
                        throw new RuntimeException("Unknown type if field " + field.getName() + " in class " + clazz);
                    }
                }
            }
        }

        // Runs after all annotated fields are set, even when the JSON contained none of their
        // keys.
        result.afterCreateFromJson(jsonObject);
        if (LOGGING) {
            L.d("Time of create from json: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Dispatches on the declared field type clazz and stores into result. Nothing happens when the
     * key is absent or null, so an unsupported field type is only reported when its key actually
     * holds a value.
     */
    private static <T> void setFieldFromJson(final JSONObject jobject, final String key, final Field field, final T result, final Class<?> clazz) throws
            IllegalArgumentException, IllegalAccessException,
            JSONException, UnknownFieldTypeException {
        if (jobject.has(key) && !jobject.isNull(key)) {
            if (clazz.equals(Double.TYPE)) {
                field.set(result, jobject.getDouble(key));
            } else if (clazz.equals(Float.TYPE)) {
                // Read as double and narrowed with a cast, so digits beyond float precision are
                // dropped.
                field.set(result, (float) jobject.getDouble(key));
            } else if (clazz.equals(Long.TYPE)) {
                field.set(result, jobject.getLong(key));
            } else if (clazz.equals(Integer.TYPE)) {
                field.set(result, jobject.getInt(key));
            } else if (clazz.equals(Boolean.TYPE)) {
                field.set(result, jobject.getBoolean(key));
            } else if (clazz.equals(String.class)) {
                field.set(result, jobject.getString(key));
            } else if (GrandValue.class.isAssignableFrom(clazz)) {
                // A nested JSON object becomes a new instance of the field's declared class, built
                // recursively; getJSONObject throws JSONException if the value is not an object.
                final GrandValue obj = createFromJson(jobject.getJSONObject(key), asGrandValueClass(clazz));
                field.set(result, obj);
            } else if (clazz.isArray()) {
                final Class<?> arrayClazz = clazz.getComponentType();

                final JSONArray array = jobject.getJSONArray(key);
                final int size = array.length();
                // Array.newInstance gives a correctly typed array, primitive or not, with the JSON
                // array's length; slots for JSON nulls are skipped and keep their defaults of 0,
                // false or null.
                final Object value = Array.newInstance(arrayClazz, size);
                for (int i = 0; i < size; i++) {
                    if (!array.isNull(i)) {
                        if (arrayClazz.equals(Float.TYPE)) {
                            // Float slots need an explicit narrowing because Array.set will not
                            // convert a boxed Double into a float.
                            Array.set(value, i, (float) array.getDouble(i));
                        } else if (isSupportedPrimitive(arrayClazz)) {
                            // Array.set unboxes the JSON element and allows only widening, so an
                            // integer element can fill a double[] slot, but a fractional element
                            // in an int[] or a number in a String[] throws
                            // IllegalArgumentException.
                            Array.set(value, i, array.get(i));
                        } else if (GrandValue.class.isAssignableFrom(arrayClazz)) {
                            final GrandValue v = createFromJson(array.getJSONObject(i), asGrandValueClass(arrayClazz));
                            Array.set(value, i, v);
                        } else {
                            // An unsupported component type is only rejected when a non-null
                            // element reaches it, so an empty or all-null array of any component
                            // type is accepted.
                            throw new UnknownFieldTypeException();
                        }
                    }
                }

                field.set(result, value);
            } else {
                throw new UnknownFieldTypeException();
            }
        }
    }

    // Unchecked cast; callers verify assignability to GrandValue beforehand.
    @SuppressWarnings("unchecked")
    private static <T extends GrandValue> Class<T> asGrandValueClass(final Class<?> clazz) {
        return (Class<T>) clazz;
    }

    /**
     * Requires a public no-argument constructor, since getConstructor only finds public ones;
     * non-static inner classes, whose constructors take the enclosing instance, therefore cannot
     * be created. Each reflective failure is rethrown as RuntimeException, and a missing
     * constructor's message names the class without a cause attached.
     */
    public static <T extends GrandValue> T createInstance(final Class<T> clazz) {
        T result = null;
        try {
            result = clazz.getConstructor().newInstance();
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Not reachable", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Class " + clazz + " cannot be instantiated", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Constructor is not visible", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Exception in empty constructor has throwed", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("There is no empty constructor in " + clazz);
        }
        return result;
    }

    /**
     * Mirror of writeFieldToParcel: each branch must read exactly what the matching writer branch
     * wrote, in the same order, or every later field is read from the wrong position.
     */
    private static void setFieldFromParcel(final Field field, final Object result, final Parcel dest, final Class<?> clazz) throws
            UnknownFieldTypeException,
            IllegalArgumentException, IllegalAccessException {

        if (clazz.equals(Double.TYPE)) {
            field.set(result, dest.readDouble());
        } else if (clazz.equals(Float.TYPE)) {
            field.set(result, dest.readFloat());
        } else if (clazz.equals(Long.TYPE)) {
            field.set(result, dest.readLong());
        } else if (clazz.equals(Integer.TYPE)) {
            field.set(result, dest.readInt());
        } else if (clazz.equals(Boolean.TYPE)) {
            // Booleans travel as one byte, 1 for true; any other byte reads as false.
            field.set(result, dest.readByte() == 1);
        } else if (clazz.equals(String.class)) {
            field.set(result, dest.readString());
        } else if (Parcelable.class.isAssignableFrom(clazz)) {
            // readParcelable finds the concrete class's CREATOR using the field type's class
            // loader; GrandValue subclasses can supply that CREATOR through getCreator.
            field.set(result, dest.readParcelable(clazz.getClassLoader()));
        } else if (GrandValue.class.isAssignableFrom(clazz)) {
            field.set(result, dest.readParcelable(clazz.getClassLoader()));
        } else if (clazz.isArray()) {
            final Class<?> componentClazz = clazz.getComponentType();
            // The writer puts this length, or -1 for a null array, ahead of the array itself.
            final int length = dest.readInt();
            if (length == -1) {
                field.set(result, null);
            } else if (isSupportedPrimitive(componentClazz)) {
                final Object value;
                // readIntArray and its siblings expect an array already sized to the length they
                // find in the parcel, which is why the length prefix is used to allocate it first.
                if (componentClazz.equals(Integer.TYPE)) {
                    value = new int[length];
                    dest.readIntArray((int[]) value);
                } else if (componentClazz.equals(Double.TYPE)) {
                    value = new double[length];
                    dest.readDoubleArray((double[]) value);
                } else if (componentClazz.equals(Float.TYPE)) {
                    value = new float[length];
                    dest.readFloatArray((float[]) value);
                } else if (componentClazz.equals(Long.TYPE)) {
                    value = new long[length];
                    dest.readLongArray((long[]) value);
                } else if (componentClazz.equals(Boolean.TYPE)) {
                    value = new boolean[length];
                    dest.readBooleanArray((boolean[]) value);
                } else if (componentClazz.equals(String.class)) {
                    value = new String[length];
                    dest.readStringArray((String[]) value);
                } else {
                    throw new UnknownFieldTypeException();
                }
                field.set(result, value);
            } else if (GrandValue.class.isAssignableFrom(componentClazz)) {
                // readParcelableArray yields a Parcelable[], which cannot be assigned to a field
                // typed as a subclass array, so its elements are copied into an array of
                // componentClazz.
                final Parcelable[] array = dest.readParcelableArray(componentClazz.getClassLoader());
                final Object value = Array.newInstance(componentClazz, array.length);
                for (int i = 0; i < array.length; i++) {
                    Array.set(value, i, array[i]);
                }
                field.set(result, value);
            } else {
                throw new UnknownFieldTypeException();
            }
        } else {
            throw new UnknownFieldTypeException();
        }
    }

    public static <T extends GrandValue> T createFromParcel(final Parcel dest, final Class<T> clazz) {
        final T result = createInstance(clazz);

        for (Field field : clazz.getFields()) {
            final Value value = field.getAnnotation(Value.class);

            if (value != null) {
                if (value.parcelable()) {
                    final Class<?> type = field.getType();
                    try {
                        setFieldFromParcel(field, result, dest, type);
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException("Wrong type of setting parameter. Type of field " + field.getName() + " in class " + clazz.getSimpleName() +
                                " is " + type.getSimpleName(), e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Field " + field.getName() + " is not accessible", e);
                    } catch (UnknownFieldTypeException e) {
                        throw new RuntimeException("Unknown type " + type + " of field " + field.getName() + " in class " + clazz);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dispatches on the declared field type and writes one value in the layout setFieldFromParcel
     * expects.
     */
    private static void writeFieldToParcel(final Parcel dest, final Field field, final Object obj, final int flags, final Class<?> clazz)
            throws IllegalArgumentException, IllegalAccessException, UnknownFieldTypeException {
        if (clazz.equals(Double.TYPE)) {
            dest.writeDouble(field.getDouble(obj));
        } else if (clazz.equals(Float.TYPE)) {
            dest.writeFloat(field.getFloat(obj));
        } else if (clazz.equals(Integer.TYPE)) {
            dest.writeInt(field.getInt(obj));
        } else if (clazz.equals(Long.TYPE)) {
            dest.writeLong(field.getLong(obj));
        } else if (clazz.equals(Boolean.TYPE)) {
            // Same 1/0 byte encoding as writeBoolean.
            dest.writeByte((byte) (field.getBoolean(obj) ? 1 : 0));
        } else if (clazz.equals(String.class)) {
            dest.writeString((String) field.get(obj));
        } else if (Parcelable.class.isAssignableFrom(clazz)) {
            dest.writeParcelable((Parcelable) field.get(obj), flags);
        } else if (GrandValue.class.isAssignableFrom(clazz)) {
            dest.writeParcelable((Parcelable) field.get(obj), flags);
        } else if (clazz.isArray()) {
            final Class<?> componentClazz = clazz.getComponentType();
            final Object value = field.get(obj);
            if (value == null) {
                // -1 marks a null array; a real array writes its length, which can be 0, so the
                // reader can tell empty from null.
                dest.writeInt(-1);
            } else {
                final int length = Array.getLength(value);
                // This prefix is written in addition to the length that the Parcel array writers
                // record themselves, and the reader consumes both.
                dest.writeInt(length);
                if (isSupportedPrimitive(componentClazz)) {
                    if (componentClazz.equals(Integer.TYPE)) {
                        dest.writeIntArray((int[]) value);
                    } else if (componentClazz.equals(Double.TYPE)) {
                        dest.writeDoubleArray((double[]) value);
                    } else if (componentClazz.equals(Float.TYPE)) {
                        dest.writeFloatArray((float[]) value);
                    } else if (componentClazz.equals(Long.TYPE)) {
                        dest.writeLongArray((long[]) value);
                    } else if (componentClazz.equals(Boolean.TYPE)) {
                        dest.writeBooleanArray((boolean[]) value);
                    } else if (componentClazz.equals(String.class)) {
                        dest.writeStringArray((String[]) value);
                    } else {
                        throw new UnknownFieldTypeException();
                    }
                } else if (GrandValue.class.isAssignableFrom(componentClazz)) {
                    dest.writeParcelableArray((Parcelable[]) value, flags);
                } else {
                    throw new UnknownFieldTypeException();
                }
            }
        } else {
            throw new UnknownFieldTypeException();
        }
    }

    /**
     * Uses the runtime class's getFields(), so the parcel layout is set by the concrete subclass;
     * only fields flagged parcelable are written, whatever their key. A field of unsupported type
     * aborts with RuntimeException after earlier fields have already been written.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        for (Field field : getClass().getFields()) {
            final Value value = field.getAnnotation(Value.class);
            if (value != null) {
                if (value.parcelable()) {
                    final Class<?> type = field.getType();
                    try {
                        writeFieldToParcel(dest, field, this, flags, type);
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Field " + field.getName() + " in class " + getClass().getSimpleName() + " is not accessible", e);
                    } catch (UnknownFieldTypeException e) {
                        throw new RuntimeException("Unknown type " + type + " of field " + field.getName() + " in class " + getClass().getSimpleName());
                    }
                }

            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass().equals(getClass())) {
                final Class<?> clazz = getClass();
                final Field[] fields = clazz.getFields();
                result = true;
                for (Field field : fields) {
                    final Value annot = field.getAnnotation(Value.class);
                    if (annot != null) {
                        if (!annot.key().equals("")) {
                            final boolean checkFields = equalField(this, obj, field);
                            if (!checkFields) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Folds keyed fields with the factor 31, hashing arrays element by element so arrays equal
     * under deepEquals hash alike; nulls count as 0. For one keyed int[] field holding {1, 2}: h =
     * 31*1 + 2 = 33, and the result is 31*1 + 33 = 64.
     */
    @Override
    public int hashCode() {
        int result = 1;
        for (Field field : getClass().getFields()) {
            final Value annot = field.getAnnotation(Value.class);
            if (annot != null && !annot.key().equals("")) {
                try {
                    final Object value = field.get(this);
                    int h = 0;
                    if (value != null && field.getType().isArray()) {
                        for (int i = 0; i < Array.getLength(value); i++) {
                            final Object element = Array.get(value, i);
                            h = 31 * h + (element == null ? 0 : element.hashCode());
                        }
                    } else if (value != null) {
                        h = value.hashCode();
                    }
                    result = 31 * result + h;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Not reachable");
                }
            }
        }
        return result;
    }

    /**
     * Called only with two non-null arrays; compares lengths, then elements pairwise with equals
     * on the boxed values, so a double NaN equals itself, 0.0 differs from -0.0, and GrandValue
     * elements use their own reflective equals.
     */
    private static boolean deepEquals(final Object one, final Object other) {
        boolean result = false;
        if (one == other) {
            result = true;
        } else if (Array.getLength(one) == Array.getLength(other)) {
            result = true;
            for (int i = 0; i < Array.getLength(one); i++) {
                final Object element = Array.get(one, i);
                if (element == null ? Array.get(other, i) != null : !element.equals(Array.get(other, i))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Two nulls are equal and one null is not; arrays go through deepEquals and everything else
     * through equals on the boxed value.
     */
    private static boolean equalField(final Object one, final Object other, final Field field) {
        boolean result = false;
        try {
            final Object valueOne = field.get(one);
            final Object valueOther = field.get(other);
            if (valueOne == null && valueOther == null) {
                result = true;
            } else if (valueOne == null || valueOther == null) {
                result = false;
            } else {
                if (field.getType().isArray()) {
                    result = deepEquals(valueOne, valueOther);
                } else {
                    result = valueOne.equals(valueOther);
                }
                if (!result) {
                    if (LOGGING) {
                        L.d("Not equal field: " + field.getName() + " Value one: " + valueOne + " Value other: " + valueOther);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Not reachable");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Not reachable");
        }
        return result;
    }

    /**
     * Appends one "key":value entry followed by ", ", which toString trims after the last entry.
     * Strings and String array elements are wrapped in quotes as they are, other values use their
     * string form, and a nested GrandValue writes its own braces via toString. An unsupported type
     * throws only when the field holds a non-null value.
     */
    private static void writeFieldToString(final StringBuilder b, final Field field, final Object obj, final Value annot, final Class<?> clazz)
            throws IllegalArgumentException, IllegalAccessException {
        b.append('"');
        b.append(annot.key());
        b.append('"');
        b.append(':');
        final Object value = field.get(obj);
        if (value == null) {
            b.append("null");
            b.append(", ");
        } else {
            if (isSupportedPrimitive(clazz)) {
                if (clazz.equals(String.class)) {
                    b.append('"');
                    b.append(value);
                    b.append('"');
                } else {
                    b.append(value);
                }
            } else if (clazz.isArray()) {
                final Class<?> componentClazz = clazz.getComponentType();
                b.append('[');
                final int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    if (componentClazz.equals(String.class)) {
                        b.append('"');
                        b.append(Array.get(value, i));
                        b.append('"');
                    } else {
                        b.append(Array.get(value, i));
                    }
                    if (i != length - 1) {
                        b.append(", ");
                    }
                }
                b.append(']');
            } else if (GrandValue.class.isAssignableFrom(clazz)) {
                b.append(value.toString());
            } else {
                throw new RuntimeException("Unknown type " + clazz.getSimpleName() + " of field " + field.getName() + " in class " +
                        obj.getClass().getSimpleName());
            }
            b.append(", ");
        }
    }

    /**
     * Produces JSON-like text from fields with a non-empty key in getFields() order, e.g. an int
     * keyed a holding 1 and a String keyed s holding x give {"a":1, "s":"x"}.
     */
    @Override
    public String toString() {
        final long time = System.currentTimeMillis();
        final StringBuilder b = new StringBuilder();
        b.append('{');
        final Field[] fields = getClass().getFields();
        for (Field field : fields) {
            final Value annot = field.getAnnotation(Value.class);
            if (annot != null) {
                if (!annot.key().equals("")) {
                    final Class<?> clazz = field.getType();
                    try {
                        writeFieldToString(b, field, this, annot, clazz);
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

        }
        // Length above 1 means at least one entry was written, so its trailing ", " is removed;
        // with no entries the result is {}.
        if (b.length() > 1) {
            b.delete(b.length() - 2, b.length());
        }
        b.append('}');
        if (LOGGING) {
            L.d("Time: " + (System.currentTimeMillis() - time));
        }
        return b.toString();
    }

    /**
     * Parcelable.Creator that can also build an object from a JSONObject; jsonGetObject and
     * jsonGetTypedArray call its createFromJson, and jsonGetTypedArray uses newArray to size its
     * result.
     */
    public static abstract class BaseCreator<T> implements Parcelable.Creator<T> {
        public abstract T createFromJson(final JSONObject json);
    }

    /**
     * Returns a Creator bound to clazz, suitable for a subclass's CREATOR field; reading delegates
     * to the reflective createFromParcel, and newArray builds a real clazz[] through
     * Array.newInstance so the unchecked cast holds.
     */
    public static <T extends GrandValue> Parcelable.Creator<T> getCreator(final Class<T> clazz) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(final Parcel source) {
                return GrandValue.createFromParcel(source, clazz);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(final int size) {
                return (T[]) Array.newInstance(clazz, size);
            }
        };
    }

    /**
     * JSONObject.NULL.equals returns true for both a JSON null and a Java null, so a missing key
     * and an explicit null both give null; other values come back via toString, e.g. the number 5
     * gives "5".
     */
    public final String jsonOptString(final JSONObject jsonObject, final String name) {
        final Object object = jsonObject.opt(name);
        return JSONObject.NULL.equals(object) ? null : object.toString();
    }

    /**
     * Returns null when the key is missing or not an array; elements are read with optString,
     * which turns non-string values into text.
     */
    public final String[] jsonGetStringArray(final JSONObject jsonObject, final String field) {
        final String[] strings;
        final JSONArray jsonArray = jsonObject.optJSONArray(field);
        if (jsonArray != null) {
            final int length = jsonArray.length();
            strings = new String[length];
            for (int i = 0; i < length; i++) {
                strings[i] = jsonArray.optString(i);
            }
        } else {
            strings = null;
        }
        return strings;
    }

    /**
     * Returns null when the key is missing or not an array; an element optInt cannot convert
     * becomes 0.
     */
    public final int[] jsonGetIntArray(final JSONObject jobject, final String fieldName) {
        final int[] arr;
        final JSONArray jArray = jobject.optJSONArray(fieldName);
        if (jArray != null) {
            final int count = jArray.length();
            arr = new int[count];
            for (int i = 0; i < count; i++) {
                arr[i] = jArray.optInt(i);
            }
        } else {
            arr = null;
        }
        return arr;
    }

    /**
     * Each element contributes its toJSON(), which is an empty object unless the subclass
     * overrides it; a null array yields an empty JSONArray, as in the other overloads.
     */
    public final <T extends GrandValue> JSONArray toJsonArray(final T[] vals) throws JSONException {
        final JSONArray jArray = new JSONArray();
        if (vals != null) {
            for (int k = 0; k < vals.length; k++) {
                jArray.put(vals[k].toJSON());
            }
        }
        return jArray;
    }

    public final JSONArray toJsonArray(final int[] vals) {
        final JSONArray jArray = new JSONArray();
        if (vals != null) {
            for (int k : vals) {
                jArray.put(k);
            }
        }
        return jArray;
    }

    public final JSONArray toJsonArray(final JSONObject[] vals) {
        final JSONArray jArray = new JSONArray();
        if (vals != null) {
            for (JSONObject k : vals) {
                jArray.put(k);
            }
        }
        return jArray;
    }

    public final JSONArray toJsonArray(final String[] vals) {
        final JSONArray jArray = new JSONArray();
        if (vals != null) {
            for (String k : vals) {
                jArray.put(k);
            }
        }
        return jArray;
    }

    /**
     * Copies every key of append into base itself, overwriting keys both share, and returns that
     * same base object rather than a new one.
     */
    public final JSONObject appendJsonObject(final JSONObject base, final JSONObject append) throws JSONException {
        JSONObject ret = base;
        final Iterator<String> keysIterator = append.keys();
        while (keysIterator.hasNext()) {
            final String key = keysIterator.next();
            ret.put(key, append.get(key));
        }
        return ret;
    }

    /**
     * Same as jsonGetIntArray but reads elements with optLong.
     */
    public final long[] jsonGetLongArray(final JSONObject jobject, final String fieldName) {
        final long[] arr;
        final JSONArray jArray = jobject.optJSONArray(fieldName);
        if (jArray != null) {
            final int count = jArray.length();
            arr = new long[count];
            for (int i = 0; i < count; i++) {
                arr[i] = jArray.optLong(i);
            }
        } else {
            arr = null;
        }
        return arr;
    }

    /**
     * Returns null when the key is missing or not an object; otherwise the creator builds the
     * value.
     */
    public final <T> T jsonGetObject(final JSONObject jsonObject, final String fieldId, final BaseCreator<T> baseCreator) {
        T obj = null;
        final JSONObject jsonObjVals = jsonObject.optJSONObject(fieldId);
        if (jsonObjVals != null) {
            obj = baseCreator.createFromJson(jsonObjVals);
        }
        return obj;
    }

    /**
     * Returns null when the key is missing or not an array; the array comes from
     * baseCreator.newArray, and elements that are not JSON objects are passed to createFromJson as
     * null.
     */
    public final <T> T[] jsonGetTypedArray(final JSONObject jobject, final String fieldId, final BaseCreator<T> baseCreator) {
        T[] arr = null;
        final JSONArray jArray = jobject.optJSONArray(fieldId);
        if (jArray != null) {
            final int count = jArray.length();
            arr = baseCreator.newArray(count);
            for (int i = 0; i < count; i++) {
                final JSONObject jitem = jArray.optJSONObject(i);
                arr[i] = baseCreator.createFromJson(jitem);
            }
        }
        return arr;
    }

    /**
     * Same one-byte encoding as the reflective boolean path, so hand-written parcel code stays
     * compatible with it.
     */
    public final void writeBoolean(final Parcel in, final boolean val) {
        in.writeByte((byte) (val ? 1 : 0));
    }

    public final boolean readBoolean(final Parcel in) {
        return in.readByte() == 1;
    }

    /**
     * The default yields an empty object; a subclass must override it for toJsonArray to emit its
     * content.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject();
    }

    /**
     * Checked exception raised inside the reflective helpers for unsupported field types; the
     * public entry points catch it and rethrow RuntimeException naming the field.
     */
    public static class UnknownFieldTypeException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnknownFieldTypeException(final String string) {
            super(string);
        }

        public UnknownFieldTypeException() {
        }
    }
}
