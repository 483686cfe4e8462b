package ru.valvonex.framework.test;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.utils.L;

/**
 * Тестирование правильности работы {@link GrandValue}.
 * <p/>
 * Для использования нужно создать класс - потомок класса {@link GrandValue}, включить в его список полей все возможные поля класса GrandValue,
 * и вызвать текущий тест со созданным классом.
 * <p/>
 * В зависимости от переданных параметров, тестируется восстановление данных из Parcel и JSON.
 * <p/>
 * Если при создание пришлось написать дополнительный обработчик afterCreateFromJson, то на методы создания он влиять не будет,
 * так как создание класса на уровне тестирования проходит без учета этого обработчика. Нужно просто после того, как класс создан, вызвать afterCreateFromJson
 */
public class GrandValueTest {
    // Значения по умолчанию для примитивов.
    public static final double DOUBLE_DEFAULT_VALUE = 11;
    public static final float FLOAT_DEFAULT_VALUE = 13;
    public static final int INT_DEFAULT_VALUE = 12;
    public static final long LONG_DEFAULT_VALUE = 14;
    public static final boolean BOOLEAN_DEFAULT_VALUE = true;
    public static final String STRING_DEFAULT_VALUE = "2012-05-06 12:34:54"; // Заранее известная дата

    // Размер массива.
    public static final boolean ARRAY_NULL = true;
    public static final int ARRAY_DEFAULT_SIZE = 3;

    // Тип теста.
    enum TestType {PARCEL, JSON}

    /**
     * Тест на правильность восстановления данных Parcelable
     */
    public static <T extends GrandValue> void testParcel(Class<T> aClass) {
        T initValue = createDefaultObject(aClass, TestType.PARCEL);

        Parcel parcel = Parcel.obtain();
        initValue.writeToParcel(parcel, 0);

        byte[] bytes = parcel.marshall();

        // Copy the bytes into a fresh Parcel so the object is rebuilt from raw marshalled data
        // rather than read back from the parcel it was written to.
        parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);

        // After unmarshall the read position sits at the end of the data, so it must be reset to 0
        // or createFromParcel would read nothing.
        parcel.setDataPosition(0);
        T value = GrandValue.createFromParcel(parcel, aClass);

        // The restored value is a different instance, so this passes only if GrandValue.equals
        // compares field contents.
        if (!initValue.equals(value)) {
            throw new AssertionError("testParcel failed");
        }
    }

    /**
     * Тест на правильность восстановления данных json
     */
    public static <T extends GrandValue> void testJson(Class<T> aClass) {
        T initValue = createDefaultObject(aClass, TestType.JSON);
        L.d(initValue.toString());
        JSONObject jsonObject = null;
        try {
            // The JSON is parsed from toString, so this test depends on toString producing valid
            // JSON text with the annotated keys.
            jsonObject = new JSONObject(initValue.toString());
            T value = GrandValue.createFromJson(jsonObject, aClass);
            // Default objects are built without the afterCreateFromJson handler, so it is run here
            // on the original before comparing.
            initValue.afterCreateFromJson(jsonObject);

            if (!initValue.equals(value)) {
                throw new AssertionError("testToString failed");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends GrandValue> void compareWritingToParcel(Class<T> aClass, Parcelable old) {
        final T initValue = createDefaultObject(aClass, TestType.JSON);
        L.d(initValue.toString());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(initValue.toString());
            ShortContentInfo value = new ShortContentInfo(jsonObject);

            T content = createDefaultObject(aClass, TestType.PARCEL);
            // Ten rounds so that later timings can be told apart from the first. The times are in
            // milliseconds and are only logged, nothing is asserted.
            for (int i = 0; i < 10; i++) {
                Parcel parcel = Parcel.obtain();
                long time = System.currentTimeMillis();
                content.writeToParcel(parcel, 0);
                L.d("Time of new: " + (System.currentTimeMillis() - time));

                parcel = Parcel.obtain();
                time = System.currentTimeMillis();
                value.writeToParcel(parcel, 0);
                L.d("Time of old: " + (System.currentTimeMillis() - time));
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Times createFromJson against the ShortContentInfo constructor on the same JSON. Results are
     * only logged.
     */
    public static <T extends GrandValue> void compareMappingFromJson(Class<T> aClass, Class<?> old) {
        final T initValue = createDefaultObject(aClass, TestType.JSON);
        L.d(initValue.toString());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(initValue.toString());

            for (int i = 0; i < 10; i++) {
                long time = System.currentTimeMillis();
                final T value = GrandValue.createFromJson(jsonObject, aClass);
                L.d("Time of new: " + (System.currentTimeMillis() - time));

                time = System.currentTimeMillis();
                final ShortContentInfo value2 = new ShortContentInfo(jsonObject);
                L.d("Time of old: " + (System.currentTimeMillis() - time));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object getDefaultPrimitiveValue(Class<?> fieldType) {
        Object value;
        // Если это двойное число.
        if (fieldType.equals(double.class)) {
            value = DOUBLE_DEFAULT_VALUE;
        } else if (fieldType.equals(float.class)) {
            value = FLOAT_DEFAULT_VALUE;
        } else if (fieldType.equals(long.class)) {
            value = LONG_DEFAULT_VALUE;
        } else if (fieldType.equals(int.class)) {
            value = INT_DEFAULT_VALUE;
        } else if (fieldType.equals(boolean.class)) {
            value = BOOLEAN_DEFAULT_VALUE;
        } else if (fieldType.equals(String.class)) {
            value = STRING_DEFAULT_VALUE;
        } else {
            // Any type that isSupportedPrimitive accepts must be listed here, otherwise
            // createDefaultObject fails with this exception.
            throw new RuntimeException("Unknown type: " + fieldType);
        }
        return value;
    }

    /**
     * Установить для поля значение по умолчанию.
     */
    private static void setDefaultValue(Field field, Class<?> fieldType, Object instance, TestType testType) throws IllegalArgumentException, IllegalAccessException, GrandValue.UnknownFieldTypeException {
        // Если поле - примитив.
        if (GrandValue.isSupportedPrimitive(fieldType)) {
            field.set(instance, getDefaultPrimitiveValue(fieldType));
        } else if (GrandValue.class.isAssignableFrom(fieldType)) {
            // Nested values are filled recursively with the same test type, so the same field
            // filter applies at every level.
            GrandValue value = createDefaultObject((Class<? extends GrandValue>) fieldType, testType);
            field.set(instance, value);
        }
        // Или массив.
        else if (fieldType.isArray()) {
            Class<?> componentType = fieldType.getComponentType();

            Object value = null;

            field.set(instance, value);
        } else {
            throw new GrandValue.UnknownFieldTypeException();
        }
    }

    /**
     * Создание класса с заполнением полей по умолчанию {@link #setDefaultValue(Field, Class, Object, TestType)}
     *
     * @param aClass   класс, экземпляр которого нужно создать
     * @param testType тип тестирования. Для parcel пропускаются поля, не помеченные как parcelable, для json - поля без ключа
     */
    private static <T extends GrandValue> T createDefaultObject(Class<T> aClass, TestType testType) {
        T instance = GrandValue.createInstance(aClass);

        // getFields returns only public fields, including inherited ones, so annotated non-public
        // fields are never filled.
        Field[] fields = aClass.getFields();
        for (Field field : fields) {
            Value valueAnnotation = field.getAnnotation(Value.class);
            // Поле с аннотацией Value, подходящее для текущего типа теста.
            if (valueAnnotation != null
                    && (testType != TestType.PARCEL || valueAnnotation.parcelable())
                    && (testType != TestType.JSON || !valueAnnotation.key().equals(""))) {
                Class<?> fieldType = field.getType();
                try {
                    setDefaultValue(field, fieldType, instance, testType);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException("Wrong type of setting parameter. Type of field: " + fieldType, e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Field " + field.getName() + " is not visible", e);
                } catch (GrandValue.UnknownFieldTypeException e) {
                    // The message names the field and the class so the unsupported declaration can
                    // be found.
                    throw new RuntimeException("Unknown type " + fieldType.getSimpleName() + " of field " + field.getName() + " in class " + aClass.getSimpleName());
                }
            }
        }
        return instance;
    }
}
