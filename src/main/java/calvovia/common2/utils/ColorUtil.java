/*
 * Returns a random opaque color from a fixed palette; BasicKMeans uses it as its fallback color.
 */
package calvovia.common2.utils;

import java.util.Random;

public class ColorUtil {

    /**
     * 19 opaque ARGB entries; one value is listed twice, so it is drawn twice as often as each of
     * the others.
     */
    private static int[] mColor = new int[]{
            0xFFFF9304,
            0xFF267EF9,
            0xFF369CFD,
            0xFFE50000,
            0xFFFFD00D,
            0xFFF04B00,
            0xFF8FC31F,
            0xFF27E7DC,
            0xFF8262D3,
            0xFFFF7800,
            0xFF00C7FF,
            0xFFF30047,
            0xFF0078FF,
            0xFF00CE70,
            0xFFF32C3E,
            0xFFF32C3E,
            0xFF9524CD,
            0xFFFF5C89,
            0xFFF33599,
    };

    /**
     * A new Random is made on each call and picks a uniform index, so the same color can come back
     * on consecutive calls.
     */
    public static int getRandomColor() {
        int index = new Random().nextInt(mColor.length);
        return mColor[index];
    }
}
