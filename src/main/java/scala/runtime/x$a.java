/*
 * Walks a u0 product's elements in index order. The arity is read once at construction, hasNext
 * compares the cursor with it, and next fetches productElement at the cursor before advancing.
 */
package scala.runtime;

import scala.u0;

public final class x$a extends scala.collection.d {
   private int a = 0;
   private final u0 c;
   private final int b;

   public x$a(u0 product) {
      this.c = product;
      this.b = product.productArity();
   }

   private int c() {
      return this.a;
   }

   private void d(int index) {
      this.a = index;
   }

   private int g() {
      return this.b;
   }

   @Override
   public boolean hasNext() {
      return this.c() < this.g();
   }

   @Override
   public Object next() {
      Object element = this.c.productElement(this.c());
      this.d(this.c() + 1);
      return element;
   }
}
