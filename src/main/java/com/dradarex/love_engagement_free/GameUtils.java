/*
 * Helpers for the game logic, whose only state is one Random: 1-based random numbers and index
 * arithmetic, the conflict test that decides whether a line can still be played, the step size
 * used when counting up scores, wall-clock seconds for the timer, and bitmap stretching.
 */
package com.dradarex.love_engagement_free;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.format.Time;

import java.util.Random;

public class GameUtils {
  Random random = new Random();
  /**
   * Returns 1 to max inclusive; max must be positive, since Random.nextInt throws otherwise.
   */
  public int randomInt(int max) {
    int index=1;
    do {
      index = random.nextInt(max) + 1;
    } while (index > max & index < 1);
    return index;
  }
  /**
   * True when any two non-empty values anywhere in the list conflict, not only neighbouring ones:
   * 3,0,3 and 16,4 both count, but 3,4,0 does not.
   */
  public boolean hasConflict(String str) {
    String[] tokens = str.split(",");
    int leng = tokens.length;
    int cellValues[] = new int[leng];
    for(int i = 1; i <= leng; i = i + 1) {    	
    	cellValues[i - 1] = Integer.parseInt(tokens[i - 1]);
    }
    for (int i=1; i <= cellValues.length - 1; i = i + 1) {
      int cellValue1 = cellValues[i - 1];
      for (int j=i + 1; j <= cellValues.length; j = j + 1) {
        int cellValue2 = cellValues[j - 1];
        if (cellValue1 != 0 && cellValue2 != 0) {
          if (conflicts(cellValue1, cellValue2)) {return true;}
        }          
      }
    }
    return false;
  }
  /**
   * Largest power of ten not above a positive value, taken from its digit count: 345 has three
   * digits and gives 100.
   */
  public int powerOfTen(int val) {
    if (val == 0) {return 0;}
    String str = "" + val;
    String mod = "1";
    for (int i=1; i < str.length(); i = i + 1) {
    	mod = mod + "0";
    }
    return Integer.parseInt(mod);
  }
  public int min(int val1, int val2) {
    return val1 >= val2 ? val2 : val1;
  }
  public int max(int val1, int val2) {
    return val1 <= val2 ? val2 : val1;
  }

  /**
   * 1-based helpers: ceilDiv(7,6) is 2, and mod returns 1 to val2 rather than 0 to val2-1, so
   * mod(12,6) is 6 and mod(7,6) is 1.
   */
  public int ceilDiv(int val1, int val2) { return ((val1 - 1) / val2) + 1;  }
  public int mod(int val1, int val2) { return val1 - ((val1 - 1) / val2) * val2;  }
  public int toIndex(int posX, int posY, int cols) { return ((posX - 1) * (cols)) + posY;  }  
  
  /**
   * A special value above CELL_HINTCONFLICT pairs with any non-empty value, while an ordinary
   * value pairs only with an equal one.
   */
  private boolean conflicts(int cellValue1, int cellValue2) {
    if (cellValue1 == 0 || cellValue2 == 0) {
      return false;
    }
    if (cellValue1 > GameLogic.CELL_HINTCONFLICT) {
      return true;
    }
    if (cellValue2 > GameLogic.CELL_HINTCONFLICT) {
      return true;
    }
    return (cellValue1 == cellValue2);
  }
  
  
  public long currentSeconds(){
    Time now = new Time();
    now.setToNow();
    // Seconds since the epoch, so the value keeps growing across midnight.
    return now.toMillis(false) / 1000;
  }  
  /**
   * Stretches the image to exactly maxX by maxY, scaling each axis separately, so the aspect ratio
   * is not kept.
   */
  public Bitmap scaleBitmap(Bitmap img, int maxX, int maxY) {
    int width = img.getWidth();
    int height = img.getHeight();
    // calculate the scale
    float scaleWidth = ((float) maxX) / width;
    float scaleHeight = ((float) maxY) / height;
    // createa matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scaleWidth, scaleHeight);
    return Bitmap.createBitmap(img, 0, 0, width, height, matrix, false); 
  }  
}
