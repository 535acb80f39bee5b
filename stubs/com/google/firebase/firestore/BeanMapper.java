// Stand-in for Cloud Firestore (com.google.firebase.firestore): turns JavaBeans into stored values
// and back. A property comes from a public getter getX()/isX() (isRead() is "read") or a public
// field; it is written back through setX() or else the field of that name. @Exclude on the getter
// or field drops the property; a null @ServerTimestamp Date is written as the write time.
// Stored values: String, Boolean, Long (all integral numbers), Double, Date, Map, List.
package com.google.firebase.firestore;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BeanMapper {

    private static class Property {
        String name;
        Method getter;
        Method setter;
        Field field;
        boolean excluded;
        boolean serverTimestamp;

        boolean readable() {
            return getter != null || (field != null && Modifier.isPublic(field.getModifiers()));
        }

        boolean writable() {
            return setter != null || field != null;
        }

        Type type() {
            return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
        }

        Object get(Object bean) throws ReflectiveOperationException {
            return getter != null ? getter.invoke(bean) : field.get(bean);
        }

        void set(Object bean, Object value) throws ReflectiveOperationException {
            if (setter != null) {
                setter.invoke(bean, value);
            } else {
                field.set(bean, value);
            }
        }
    }

    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new HashMap<>();

    private BeanMapper() {
    }

    /** A value as stored: numbers as Long or Double, dates copied, maps, lists and beans converted. */
    static Object encode(Object value, Date writeTime) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), encode(entry.getValue(), writeTime));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item, writeTime));
            }
            return list;
        }
        Class<?> type = value.getClass();
        // Enums are refused here in both directions. Firestore's mapper stores an enum as its name
        // and reads it back from that string.
        if (type.isArray() || type.isEnum() || value instanceof Character) {
            throw new IllegalArgumentException("Could not serialize a " + type.getName());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Property property : properties(type).values()) {
            if (property.readable()) {
                try {
                    Object propertyValue = property.get(value);
                    if (propertyValue == null && property.serverTimestamp && writeTime != null) {
                        propertyValue = writeTime;
                    }
                    map.put(property.name, encode(propertyValue, writeTime));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not read " + type.getName() + "." + property.name, e);
                }
            }
        }
        if (map.isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " has no properties to store");
        }
        return map;
    }

    /** A stored value converted to the given type; where names the field ("" at the top) for error messages. */
    static Object decode(Object value, Type type, String where) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return encode(value, null);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class || raw == Date.class) {
            Class<?> wanted = raw == boolean.class ? Boolean.class : raw;
            if (!wanted.isInstance(value)) {
                throw mismatch(value, raw, where);
            }
            return raw == Date.class ? new Date(((Date) value).getTime()) : value;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, raw, where);
            }
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) {
                // Narrows with intValue(), so 3000000000L gives -1294967296. Firestore's mapper
                // throws for a number outside the int range instead.
                return number.intValue();
            }
            if (raw == long.class || raw == Long.class) {
                return number.longValue();
            }
            if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            }
            if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
            throw mismatch(value, raw, where);
        }
        if (raw.isAssignableFrom(ArrayList.class)) {
            if (!(value instanceof List)) {
                throw mismatch(value, raw, where);
            }
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(decode(item, typeArgument(type, 0), where));
            }
            return list;
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, raw, where);
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), decode(entry.getValue(), typeArgument(type, 1), child(where, (String) entry.getKey())));
            }
            return map;
        }
        return decodeBean((Map<?, ?>) value, raw, where);
    }

    private static Object decodeBean(Map<?, ?> fields, Class<?> type, String where) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(type.getName() + " needs a no-argument constructor to be read back");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + type.getName(), e);
        }
        Map<String, Property> properties = properties(type);
        for (Map.Entry<?, ?> entry : fields.entrySet()) {
            Property property = properties.get(entry.getKey());
            // A stored field with no matching writable property is skipped silently here.
            // Firestore's mapper logs a warning for it, or throws when the class carries
            // @ThrowOnExtraProperties.
            if (property == null || !property.writable()) {
                continue;
            }
            Object value = decode(entry.getValue(), property.type(), child(where, property.name));
            if (value == null && rawClass(property.type()).isPrimitive()) {
                continue;
            }
            try {
                property.set(bean, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set " + type.getName() + "." + property.name, e);
            }
        }
        return bean;
    }

    private static synchronized Map<String, Property> properties(Class<?> type) {
        Map<String, Property> properties = PROPERTIES.get(type);
        if (properties != null) {
            return properties;
        }
        properties = new TreeMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            String owner = method.getDeclaringClass().getName();
            if (Modifier.isStatic(method.getModifiers()) || owner.startsWith("java.") || owner.startsWith("android.")) {
                continue; // Object's getClass(), Parcelable's hidden getStability()
            }
            if (method.getParameterCount() == 0 && method.getReturnType() != void.class
                    && ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2))) {
                Property property = property(properties, name.substring(name.startsWith("get") ? 3 : 2));
                property.getter = method;
                annotations(property, method);
            } else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                property(properties, name.substring(3)).setter = method;
            }
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || (!Modifier.isPublic(modifiers) && !properties.containsKey(field.getName()))) {
                    continue;
                }
                Property property = property(properties, field.getName());
                if (property.field == null) {
                    field.setAccessible(true);
                    property.field = field;
                }
                annotations(property, field);
            }
        }
        properties.values().removeIf(property -> property.excluded);
        PROPERTIES.put(type, properties);
        return properties;
    }

    private static Property property(Map<String, Property> properties, String suffix) {
        String name = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
        Property property = properties.get(name);
        if (property == null) {
            property = new Property();
            property.name = name;
            properties.put(name, property);
        }
        return property;
    }

    private static void annotations(Property property, AccessibleObject member) {
        property.excluded |= member.isAnnotationPresent(Exclude.class);
        // The property's type is not checked here. Firestore's mapper rejects @ServerTimestamp on
        // anything but a Date or Timestamp.
        property.serverTimestamp |= member.isAnnotationPresent(ServerTimestamp.class);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
            return argument instanceof WildcardType ? ((WildcardType) argument).getUpperBounds()[0] : argument;
        }
        return Object.class;
    }

    private static String child(String where, String name) {
        return where.isEmpty() ? name : where + "." + name;
    }

    private static RuntimeException mismatch(Object value, Class<?> type, String where) {
        return new RuntimeException("Field '" + where + "' holds a " + value.getClass().getName() + ", not a " + type.getName());
    }
}
