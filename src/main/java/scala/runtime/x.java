/*
 * Singleton runtime helpers for code that holds a Java array or a u0 product only as Object. The
 * array methods branch on the runtime array class in one fixed order, Object[] first and then the
 * eight primitive types, so one call site serves every element type. Primitive elements pass
 * through the matching m overloads on the way out and through m's per-type methods on the way in.
 * The u0 methods give an element iterator, a string form and a hash.
 */
package scala.runtime;

import scala.MatchError;
import scala.Predef$;
import scala.StringContext;
import scala.collection.Iterator;
import scala.reflect.ClassTag;
import scala.u0;

public final class x {
   /**
    * Set by the private constructor when the static initializer runs, so it is non-null once the
    * class is initialized.
    */
   public static x MODULE$;

   static {
      new x();
   }

   private x() {
      MODULE$ = this;
   }

   /**
    * Returns the element class of an array Class, or null for a non-array Class as
    * getComponentType does; a ClassTag yields its j(). Any other input throws
    * UnsupportedOperationException naming the value and its class. A null schematic throws
    * NullPointerException from getClass() while that message is built.
    */
   public Class<?> a(Object schematic) {
      Class componentType;
      if (schematic instanceof Class) {
         componentType = ((Class)schematic).getComponentType();
      } else {
         if (!(schematic instanceof ClassTag)) {
            throw new UnsupportedOperationException((new StringContext(Predef$.MODULE$.a(new String[]{"unsupported schematic ", " (", ")"}))).b(Predef$.MODULE$.a((Object)new Object[]{schematic, schematic.getClass()})));
         }

         componentType = ((ClassTag)schematic).j();
      }

      return componentType;
   }

   public Object b(Object array) {
      Object wrapped;
      // Any reference-element array, such as String[], matches Object[] here and reaches l.a as
      // Object[].
      if (array instanceof Object[]) {
         wrapped = l.a((Object[])array);
      } else if (array instanceof int[]) {
         wrapped = l.a((int[])array);
      } else if (array instanceof double[]) {
         wrapped = l.a((double[])array);
      } else if (array instanceof long[]) {
         wrapped = l.a((long[])array);
      } else if (array instanceof float[]) {
         wrapped = l.a((float[])array);
      } else if (array instanceof char[]) {
         wrapped = l.a((char[])array);
      } else if (array instanceof byte[]) {
         wrapped = l.a((byte[])array);
      } else if (array instanceof short[]) {
         wrapped = l.a((short[])array);
      } else if (array instanceof boolean[]) {
         wrapped = l.a((boolean[])array);
      } else {
         if (!(array instanceof BoxedUnit[])) {
            // null fails every instanceof test, so it is caught here and reported as
            // NullPointerException; any other non-array value becomes a MatchError.
            if (array == null) {
               throw new NullPointerException();
            }

            throw new MatchError(array);
         }

         wrapped = (BoxedUnit[])array;
      }

      return wrapped;
   }

   /**
    * Same dispatch as b; each branch reads the length of the exact array type, e.g. 3 for new
    * int[3].
    */
   public int c(Object array) {
      int length;
      if (array instanceof Object[]) {
         length = ((Object[])array).length;
      } else if (array instanceof int[]) {
         length = ((int[])array).length;
      } else if (array instanceof double[]) {
         length = ((double[])array).length;
      } else if (array instanceof long[]) {
         length = ((long[])array).length;
      } else if (array instanceof float[]) {
         length = ((float[])array).length;
      } else if (array instanceof char[]) {
         length = ((char[])array).length;
      } else if (array instanceof byte[]) {
         length = ((byte[])array).length;
      } else if (array instanceof short[]) {
         length = ((short[])array).length;
      } else if (array instanceof boolean[]) {
         length = ((boolean[])array).length;
      } else {
         if (!(array instanceof BoxedUnit[])) {
            if (array == null) {
               throw new NullPointerException();
            }

            throw new MatchError(array);
         }

         length = ((BoxedUnit[])array).length;
      }

      return length;
   }

   /**
    * Hashes null as 0 and routes every Number subclass through m.a instead of its own hashCode;
    * other values use their hashCode.
    */
   public int d(Object value) {
      int hash;
      if (value == null) {
         hash = 0;
      } else if (value instanceof Number) {
         hash = m.a((Number)value);
      } else {
         hash = value.hashCode();
      }

      return hash;
   }

   /**
    * Reads array[index] for any array type; primitive elements come back as the m.a overload for
    * that type returns them. An out-of-range index throws ArrayIndexOutOfBoundsException.
    */
   public Object a(Object array, int index) {
      Object element;
      if (array instanceof Object[]) {
         element = ((Object[])array)[index];
      } else if (array instanceof int[]) {
         element = m.a(((int[])array)[index]);
      } else if (array instanceof double[]) {
         element = m.a(((double[])array)[index]);
      } else if (array instanceof long[]) {
         element = m.a(((long[])array)[index]);
      } else if (array instanceof float[]) {
         element = m.a(((float[])array)[index]);
      } else if (array instanceof char[]) {
         element = m.a(((char[])array)[index]);
      } else if (array instanceof byte[]) {
         element = m.a(((byte[])array)[index]);
      } else if (array instanceof short[]) {
         element = m.a(((short[])array)[index]);
      } else if (array instanceof boolean[]) {
         element = m.a(((boolean[])array)[index]);
      } else {
         if (!(array instanceof BoxedUnit[])) {
            if (array == null) {
               throw new NullPointerException();
            }

            throw new MatchError(array);
         }

         element = ((BoxedUnit[])array)[index];
      }

      return element;
   }

   /**
    * Hands the iterator's a method three strings: productPrefix followed by "(", then "," and ")".
    */
   public String b(u0 self) {
      return self.productIterator().a((new scala.collection.mutable.StringBuilder()).n(self.productPrefix()).n("(").toString(), ",", ")");
   }

   public <T> Iterator<T> c(u0 self) {
      return new x$a(self);
   }

   /**
    * Writes elem into array[index]; for primitive arrays elem first goes through the m method for
    * that type, g for int, e for double and so on. A reference array whose runtime type rejects
    * elem, such as an Integer into a String[], throws ArrayStoreException.
    */
   public void a(Object array, int index, Object elem) {
      if (array instanceof Object[]) {
         ((Object[])array)[index] = elem;
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof int[]) {
         ((int[])array)[index] = m.g(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof double[]) {
         ((double[])array)[index] = m.e(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof long[]) {
         ((long[])array)[index] = m.h(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof float[]) {
         ((float[])array)[index] = m.f(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof char[]) {
         ((char[])array)[index] = m.d(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof byte[]) {
         ((byte[])array)[index] = m.c(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof short[]) {
         ((short[])array)[index] = m.i(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else if (array instanceof boolean[]) {
         ((boolean[])array)[index] = m.b(elem);
         BoxedUnit unit = BoxedUnit.a;
      } else {
         if (!(array instanceof BoxedUnit[])) {
            if (array == null) {
               throw new NullPointerException();
            }

            throw new MatchError(array);
         }

         ((BoxedUnit[])array)[index] = (BoxedUnit)elem;
         BoxedUnit unit = BoxedUnit.a;
      }

   }

   public int a(u0 self) {
      return scala.util.hashing.a.MODULE$.a(self);
   }

   /**
    * Picks the narrowest type that holds dv exactly: 3.0 returns 3; 2^40 misses int but equals its
    * long, so the long branch runs; 0.5 is exact as a float; 0.1 is not, so it falls to the double
    * branch. NaN equals nothing, itself included, so it also ends in the double branch.
    */
   public int a(double dv) {
      int iv = (int)dv;
      if ((double)iv == dv) {
         return iv;
      } else {
         long lv = (long)dv;
         if ((double)lv == dv) {
            return m.a(lv).hashCode();
         } else {
            float fv = (float)dv;
            return ((double)fv == dv ? (Number)m.a(fv) : m.a(dv)).hashCode();
         }
      }
   }
}
