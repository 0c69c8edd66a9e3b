/*
 * Lists the body-part thresholds a technique can demand. For example, TWO_ARMS fails with 1 usable
 * arm, while NONE passes even with no usable limbs.
 */
package com.miravio.jja.jujutsu.ct.activation;

enum TechniqueBodyRequirement {
   NONE,
   ANY_ARM,
   ANY_LEG,
   TWO_ARMS;

   public boolean isSatisfied(int usableArms, int usableLegs) {
      return switch (this) {
         case NONE -> true;
         case ANY_ARM -> usableArms >= 1;
         case ANY_LEG -> usableLegs >= 1;
         case TWO_ARMS -> usableArms >= 2;
      };
   }
}
