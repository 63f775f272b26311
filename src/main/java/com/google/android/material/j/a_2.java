/*
 * A saved-state object that carries a map from string keys to Bundles alongside the parent's saved
 * state, so it can travel through a Parcel. The public constructor starts with an empty map for a
 * caller to fill before saving; writeToParcel flattens the map into a count, a key array and a
 * Bundle array. CREATOR rebuilds the object through the private constructor, which must read those
 * pieces in exactly the order they were written.
 */
package com.google.android.material.j;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class a_2 extends AbsSavedState {
   private static short[] $ = {17746, 17775, 17763, 17778, 17785, 17779, 17782, 17781, 17787, 17778, 17732, 17782,
         17761, 17778, 17779, 17732, 17763, 17782, 17763, 17778, 17772, 19666, 19585, 19590, 19603, 19590, 19607,
         19585, 19663, 22133};
   /**
    * Both createFromParcel variants go through the private constructor; the variant without a
    * loader passes null for it.
    */
   public static final Creator<a_2> CREATOR = new ClassLoaderCreator<a_2>() {
      @Override
      public a_2[] newArray(int size) {
         return new a_2[size];
      }

      @Override
      public a_2 createFromParcel(Parcel in) {
         return new a_2(in, null);
      }

      @Override
      public a_2 createFromParcel(Parcel in, ClassLoader loader) {
         return new a_2(in, loader);
      }
   };
   public final SimpleArrayMap<String, Bundle> extendableStates;

   private a_2(Parcel in, ClassLoader loader) {
      super(in, loader);
      // The count comes first because both arrays below must be allocated at the written length
      // before they can be filled.
      int count = in.readInt();
      String[] keys = new String[count];
      in.readStringArray(keys);
      Bundle[] values = new Bundle[count];
      in.readTypedArray(values, Bundle.CREATOR);
      this.extendableStates = new SimpleArrayMap<>(count);

      // keys[i] pairs with values[i] because writeToParcel filled both arrays from the same map
      // index; with two entries the parcel holds 2, then two keys, then two Bundles.
      for (int index = 0; index < count; index++) {
         this.extendableStates.put(keys[index], values[index]);
      }
   }

   public a_2(Parcelable superState) {
      super(superState);
      this.extendableStates = new SimpleArrayMap<>();
   }

   /**
    * Builds a string by XOR-ing each short in the half-open range [start, end) with key, so the
    * result has end - start chars.
    */
   private static String $(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)($[start + index] ^ key);
      }

      return new String(chars);
   }

   @Override
   public String toString() {
      // Concatenates decoded text around the identity hash in hex and the map's own toString.
      return $(0, 21, 17687) + Integer.toHexString(System.identityHashCode(this)) + $(21, 29, 19698) + this.extendableStates + $(29, 30, 22024);
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // The parent state must be written before the count, because the private constructor reads
      // the parent state through super before it reads the count.
      super.writeToParcel(out, flags);
      int size = this.extendableStates.size();
      out.writeInt(size);
      String[] keys = new String[size];
      Bundle[] values = new Bundle[size];

      // Copies the map by index into parallel arrays so the key and value at each position stay
      // paired.
      for (int index = 0; index < size; index++) {
         keys[index] = this.extendableStates.keyAt(index);
         values[index] = this.extendableStates.valueAt(index);
      }

      out.writeStringArray(keys);
      out.writeTypedArray(values, 0);
   }
}
