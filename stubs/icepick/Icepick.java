// Stand-in for icepick.Icepick, which no registry serves: a small working replacement that saves and
// restores a target's @State fields through the Bundle (by reflection, where the library generates code).
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isState(f)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    put(state, key(c, f), f.get(target));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        state.setClassLoader(target.getClass().getClassLoader());
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String key = key(c, f);
                if (!isState(f) || !state.containsKey(key)) {
                    continue;
                }
                Object value = state.get(key);
                if (value == null && f.getType().isPrimitive()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean isState(Field f) {
        // Static fields are skipped silently here, and private ones are reached through
        // setAccessible, whereas Icepick's annotation processor rejects private or static @State
        // fields when compiling.
        return f.isAnnotationPresent(State.class) && !Modifier.isStatic(f.getModifiers());
    }

    private static String key(Class<?> c, Field f) {
        return c.getName() + "$$Icepick." + f.getName();
    }

    private static void put(Bundle b, String key, Object v) {
        if (v == null) {
            b.putString(key, null);
        } else if (v instanceof Boolean) {
            b.putBoolean(key, (Boolean) v);
        } else if (v instanceof Byte) {
            b.putByte(key, (Byte) v);
        } else if (v instanceof Character) {
            b.putChar(key, (Character) v);
        } else if (v instanceof Short) {
            b.putShort(key, (Short) v);
        } else if (v instanceof Integer) {
            b.putInt(key, (Integer) v);
        } else if (v instanceof Long) {
            b.putLong(key, (Long) v);
        } else if (v instanceof Float) {
            b.putFloat(key, (Float) v);
        } else if (v instanceof Double) {
            b.putDouble(key, (Double) v);
        } else if (v instanceof String) {
            b.putString(key, (String) v);
        } else if (v instanceof CharSequence) {
            b.putCharSequence(key, (CharSequence) v);
        } else if (v instanceof Bundle) {
            b.putBundle(key, (Bundle) v);
        } else if (v instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) v);
        } else if (v instanceof Serializable) {
            b.putSerializable(key, (Serializable) v);
        } else {
            // A field type a Bundle can't hold fails here only at save time, by reflection,
            // whereas Icepick's generated code reports it when compiling.
            throw new IllegalArgumentException("@State field of a type a Bundle can't hold: " + key);
        }
    }
}
