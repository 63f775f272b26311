/*
 * Turns CoreEntity rows into typed values. A static ConverterFactory builds one converter per
 * requested Type. For String or a primitive type, convert parses the first data column directly.
 * For any other type, it reflectively builds an object and fills each ConfigField-annotated field
 * through parseValue from the data column whose number (1 to 19) the annotation gives. convertMap
 * goes the other way for key maps, renaming field names to those column numbers. Each converter
 * keeps only the Type, annotations and config given to its constructor.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.text.StringsKt;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.annotation.ConfigField;
import com.heytap.nearx.cloudconfig.api.Codec;
import com.heytap.nearx.cloudconfig.api.Converter;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CoreEntityConverter<T> implements Converter, Codec {
   public static final Factory Companion = new Factory((byte) 0);
   /**
    * Shared factory returned by getFactory; each create call returns a new converter bound to the
    * given type, annotations and config, with the generic result type unchecked.
    */
   private static final Converter.ConverterFactory factory = new Converter.ConverterFactory() {
      @Override
      public final <T> Converter<CoreEntity, T> create(Type type, Annotation[] annotations, CloudConfig config) {
         return (Converter) new CoreEntityConverter<T>(type, annotations, config);
      }
   };
   private final Type type;
   private final Annotation[] annotations;
   private final CloudConfig config;

   // Creates an instance of the target type and fills every field annotated with
   // ConfigField from the data column with the annotation's index.
   private final T fromEntity(CoreEntity entity) {
      try {
         // A parameterized or other non-Class Type fails this cast. That ClassCastException, like
         // a failure of newInstance on a class without an accessible no-arg constructor, is
         // rethrown below as IllegalArgumentException.
         Class<?> clazz = (Class<?>) this.type;
         Object instance = clazz.newInstance();
         if (instance == null) {
            return null;
         }

         // Only fields declared on this class are read, not inherited ones.
         for (Field field : clazz.getDeclaredFields()) {
            ConfigField annotation = field.getAnnotation(ConfigField.class);
            if (annotation != null) {
               Object value;
               // A column number outside 1 to 19 yields null, so that field keeps its default
               // value.
               switch (annotation.value()) {
               case 1:
                  value = parseValue(entity.getData1(), field.getType());
                  break;
               case 2:
                  value = parseValue(entity.getData2(), field.getType());
                  break;
               case 3:
                  value = parseValue(entity.getData3(), field.getType());
                  break;
               case 4:
                  value = parseValue(entity.getData4(), field.getType());
                  break;
               case 5:
                  value = parseValue(entity.getData5(), field.getType());
                  break;
               case 6:
                  value = parseValue(entity.getData6(), field.getType());
                  break;
               case 7:
                  value = parseValue(entity.getData7(), field.getType());
                  break;
               case 8:
                  value = parseValue(entity.getData8(), field.getType());
                  break;
               case 9:
                  value = parseValue(entity.getData9(), field.getType());
                  break;
               case 10:
                  value = parseValue(entity.getData10(), field.getType());
                  break;
               case 11:
                  value = parseValue(entity.getData11(), field.getType());
                  break;
               case 12:
                  value = parseValue(entity.getData12(), field.getType());
                  break;
               case 13:
                  value = parseValue(entity.getData13(), field.getType());
                  break;
               case 14:
                  value = parseValue(entity.getData14(), field.getType());
                  break;
               case 15:
                  value = parseValue(entity.getData15(), field.getType());
                  break;
               case 16:
                  value = parseValue(entity.getData16(), field.getType());
                  break;
               case 17:
                  value = parseValue(entity.getData17(), field.getType());
                  break;
               case 18:
                  value = parseValue(entity.getData18(), field.getType());
                  break;
               case 19:
                  value = parseValue(entity.getData19(), field.getType());
                  break;
               default:
                  value = null;
                  break;
               }

               // A null result leaves the field untouched rather than clearing it. It comes from
               // text that is not a valid number, or from a field type that parseValue does not
               // handle, such as Integer or List. setAccessible lets private fields be written.
               if (value != null) {
                  field.setAccessible(true);
                  field.set(instance, value);
               }
            }
         }

         return (T) instance;
      } catch (Exception e) {
         e.printStackTrace();
         throw new IllegalArgumentException(e);
      }
   }

   @Override
   public final Object convert(Object o) {
      CoreEntity entity = (CoreEntity) o;
      Type type = this.type;
      // String and primitive targets read only data1. Numeric parses return null for text that is
      // not a valid number, so "12a" for int gives null. Boolean is true only for "true" in any
      // letter case, so null or "yes" gives false.
      if (Intrinsics.areEqual(type, String.class)) {
         return entity.getData1();
      }
      if (Intrinsics.areEqual(type, short.class)) {
         return StringsKt.toShortOrNull(entity.getData1());
      }
      if (Intrinsics.areEqual(type, int.class)) {
         return StringsKt.toIntOrNull(entity.getData1());
      }
      if (Intrinsics.areEqual(type, long.class)) {
         return StringsKt.toLongOrNull(entity.getData1());
      }
      if (Intrinsics.areEqual(type, float.class)) {
         return StringsKt.toFloatOrNull(entity.getData1());
      }
      if (Intrinsics.areEqual(type, double.class)) {
         return StringsKt.toDoubleOrNull(entity.getData1());
      }
      if (Intrinsics.areEqual(type, boolean.class)) {
         return Boolean.parseBoolean(entity.getData1());
      }
      return fromEntity(entity);
   }

   // Replaces field names of the target type by the column index of their ConfigField annotation.
   private Map<String, String> mapFields(Map<String, String> map) {
      try {
         Class<?> clazz = (Class<?>) this.type;
         // Object.class.isAssignableFrom is false only for primitive classes, so primitive types
         // and String get the map back unchanged.
         if (Object.class.isAssignableFrom(clazz) && !Intrinsics.areEqual(clazz, String.class)) {
            Map<String, String> result = new LinkedHashMap<>();
            Field[] declaredFields = clazz.getDeclaredFields();
            List<Field> matchedFields = new ArrayList<>();
            for (Field field : declaredFields) {
               if (map.containsKey(field.getName())) {
                  matchedFields.add(field);
               }
            }

            // Map keys that name no declared field are dropped, as are matched fields without
            // ConfigField. For example, {"title":"abc"} with title annotated ConfigField(3)
            // becomes {"3":"abc"}. A null value becomes the text "null", and when two fields share
            // a number the later field's value wins.
            for (Field field : matchedFields) {
               ConfigField annotation = field.getAnnotation(ConfigField.class);
               if (annotation != null) {
                  String key = String.valueOf(annotation.value());
                  result.put(key, String.valueOf(map.get(field.getName())));
               }
            }

            return result;
         }

         return map;
      } catch (Exception e) {
         e.printStackTrace();
         throw new IllegalArgumentException(e);
      }
   }

   /**
    * Compares only against String and primitive classes, so boxed types such as Integer fall
    * through to null.
    */
   private static Object parseValue(String value, Type type) {
      if (Intrinsics.areEqual(type, String.class)) {
         return value;
      }
      if (Intrinsics.areEqual(type, short.class)) {
         return StringsKt.toShortOrNull(value);
      }
      if (Intrinsics.areEqual(type, int.class)) {
         return StringsKt.toIntOrNull(value);
      }
      if (Intrinsics.areEqual(type, long.class)) {
         return StringsKt.toLongOrNull(value);
      }
      if (Intrinsics.areEqual(type, float.class)) {
         return StringsKt.toFloatOrNull(value);
      }
      if (Intrinsics.areEqual(type, double.class)) {
         return StringsKt.toDoubleOrNull(value);
      }
      if (Intrinsics.areEqual(type, boolean.class)) {
         return Boolean.parseBoolean(value);
      }
      return null;
   }

   @Override
   public final Object convertMap(Object o) {
      // The argument must be a Map of strings; any other object fails this cast with a
      // ClassCastException, which is outside the try block in mapFields.
      return mapFields((Map) o);
   }

   public CoreEntityConverter(Type type, Annotation[] annotations, CloudConfig config) {
      this.type = type;
      this.annotations = annotations;
      this.config = config;
   }

   public static final Converter.ConverterFactory getFactory() {
      return factory;
   }

   public static final class Factory {
      /**
       * The marker byte is ignored; this constructor only chains to the private one.
       */
      public Factory(byte marker) {
         this();
      }

      private Factory() {
      }
   }
}
