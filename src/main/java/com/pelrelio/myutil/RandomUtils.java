/*
 * Returns a random integer from 0 to 999998, or 0 when codeLength is not positive.
 */
package com.pelrelio.myutil;

import java.util.Random;

public class RandomUtils {
  public static int randomNumber(int codeLength) {
    if (codeLength <= 0) {
      return 0;
    }
    Random random = new Random();
    int randomresult = random.nextInt(999999);
    return randomresult;
  }
}
