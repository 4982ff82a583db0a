/*
 * Picks a representative opaque colour for a bitmap with a small k-means over RGB. getColor seeds
 * up to four clusters at grid points from getSample and reassigns every non-transparent pixel to
 * its nearest centroid, for at most 50 rounds or about 100 ms. It then returns the heaviest
 * centroid that is neither too dark nor too bright. mCalls is static, so all instances share the
 * sample sequence, which restarts only when a new instance is constructed. A null bitmap or no
 * usable seed yields ColorUtil.getRandomColor().
 */
package calvovia.common2.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class BasicKMeans {

    // constants
    private static final int CLUSTER_NUM = 4;
    private static final int ITERATION_NUM = 50;
    /**
     * Bounds on a centroid's r+g+b: a cluster is preferred only when its sum lies strictly between
     * 100 and 665.
     */
    private static final int DARKNESS_LIMIT = 100;
    private static final int BRIGHTNESS_LIMIT = 665;

    // variables
    private final long MAX_CAL_TIME = 100;
    private static int mCalls = 0;

    public BasicKMeans() {
        mCalls = 0;
    }

    public int getColor(Bitmap bmp) {
        if (bmp == null) {
            return ColorUtil.getRandomColor();
        }
        int x = bmp.getWidth();
        int y = bmp.getHeight();

        Vector<KMeanCluster> clusters = new Vector<KMeanCluster>();
        for (int i = 0; i < CLUSTER_NUM; i++) {
            clusters.add(new KMeanCluster());
        }

        // assign cluster
        for (int i = 0; i < clusters.size(); i++) {
            // Each cluster gets up to 10 sample tries, and a sample is accepted only if its alpha
            // is not 0 and it equals no current centroid. Unseeded clusters sit at (0,0,0), so a
            // pure black sample always matches one and is rejected.
            boolean isUnique = false;
            for (int j = 0; j < 10; j++) {
                int pos = getSample(x, y);
                pos %= x * y;
                int iX = pos % x;
                int iY = pos / x;
                int alpha = Color.alpha(bmp.getPixel(iX, iY));
                int r = Color.red(bmp.getPixel(iX, iY));
                int g = Color.green(bmp.getPixel(iX, iY));
                int b = Color.blue(bmp.getPixel(iX, iY));

                if (alpha != 0) {
                    isUnique = true;
                    for (KMeanCluster cluster : clusters) {
                        if (cluster.isAtCentroid(r, g, b)) {
                            isUnique = false;
                            break;
                        }
                    }

                    if (isUnique) {
                        clusters.get(i).setCentroid(r, g, b);
                        break;
                    }
                }
            }

            // A cluster with no unique seed is dropped, and i-- keeps the loop on the element that
            // slid into this index.
            if (!isUnique) {
                clusters.remove(i);
                i--;
            }
        }

        if (clusters.isEmpty()) {
            return ColorUtil.getRandomColor();
        }

        boolean isStable = false;
        long timeStart = System.currentTimeMillis();
        for (int times = 0; times < ITERATION_NUM && !isStable; times++) {
            if (System.currentTimeMillis() - timeStart > MAX_CAL_TIME) {
                break;
            }
            for (int i = 0; i < x * y; i++) {
                // Pixel i maps column-major: with y = 10, i = 23 gives iX = 2 and iY = 3. Equal
                // distances go to the lower cluster index because the comparison is strictly
                // less-than.
                int index = -1, distance = Integer.MAX_VALUE;
                int iX = i / y;
                int iY = i % y;
                int alpha = Color.alpha(bmp.getPixel(iX, iY));
                int r = Color.red(bmp.getPixel(iX, iY));
                int g = Color.green(bmp.getPixel(iX, iY));
                int b = Color.blue(bmp.getPixel(iX, iY));

                if (alpha == 0) {
                    continue;
                }

                for (int j = 0; j < clusters.size(); j++) {
                    int tmp = clusters.get(j).getDistance(r, g, b);
                    if (tmp < distance) {
                        distance = tmp;
                        index = j;
                    }
                }

                clusters.get(index).addPoint(r, g, b);
            }

            isStable = true;
            // compareCentriond must run before reComputeCentroid, which clears the sums it reads;
            // a cluster that received no pixels reports false and keeps the loop going.
            for (int i = 0; i < clusters.size(); i++) {
                isStable &= clusters.get(i).compareCentriond();
                clusters.get(i).reComputeCentroid();
            }

        }

        Collections.sort(clusters, new Comparator<KMeanCluster>() {

            @Override
            public int compare(KMeanCluster o1, KMeanCluster o2) {
                return o2.getWeight() - o1.getWeight();
            }

        });

        // Clusters are already heaviest first, so this takes the heaviest one in range. If none
        // qualifies, index stays 0 and the heaviest is returned anyway; for example, a centroid
        // (250, 240, 200) with sum 690 is skipped as too bright.
        int index = 0;
        for (int i = 0; i < clusters.size(); i++) {
            int s = clusters.get(i).getCentroid()[0] + clusters.get(i).getCentroid()[1]
                    + clusters.get(i).getCentroid()[2];
            if (s < BRIGHTNESS_LIMIT && s > DARKNESS_LIMIT) {
                index = i;
                break;
            } else {
                continue;
            }
        }

        return Color.argb(255, clusters.get(index).getCentroid()[0], clusters.get(index).getCentroid()[1],
                clusters.get(index)
                        .getCentroid()[2]);
    }

    private int getSample(int x, int y) {
        // The row step cycles with mCalls % 4 and the column advances every 4 calls. For a 10x10
        // bitmap, calls 0 to 4 give 11, 31, 51, 71 and 13, i.e. (1,1), (1,3), (1,5), (1,7) and
        // (3,1).
        int pos = mCalls / CLUSTER_NUM * ((x - 2) / CLUSTER_NUM) + 1
                + ((mCalls % CLUSTER_NUM) * ((y - 2) / CLUSTER_NUM) + 1) * x;
        mCalls++;
        pos %= x * y;
        return pos;
    }

    class KMeanCluster {

        private int[] mCenter; // centriod
        private int[] mSum;
        private int mCurrentSize;
        private int mWeight;

        public KMeanCluster() {
            mCenter = new int[3];
            mSum = new int[3];
            reset();
        }

        private void reset() {
            mCenter = new int[3];
            mSum = new int[3];
            mCurrentSize = 0;
            mWeight = 0;
        }

        public boolean isAtCentroid(int r, int g, int b) {
            return mCenter[0] == r && mCenter[1] == g && mCenter[2] == b;
        }

        public void setCentroid(int r, int g, int b) {
            mCenter[0] = r;
            mCenter[1] = g;
            mCenter[2] = b;
        }

        /**
         * Euclidean RGB distance truncated to int; the largest squared value, 3 * 255 * 255, fits
         * in an int.
         */
        public int getDistance(int r, int g, int b) {
            return (int) Math.sqrt((mCenter[0] - r) * (mCenter[0] - r) + (mCenter[1] - g) * (mCenter[1] - g)
                    + (mCenter[2] - b) * (mCenter[2] - b));
        }

        public void addPoint(int r, int g, int b) {
            mSum[0] += r;
            mSum[1] += g;
            mSum[2] += b;
            mCurrentSize++;
        }

        public boolean compareCentriond() {
            if (mCurrentSize > 0) {
                return mSum[0] / mCurrentSize == mCenter[0] && mSum[1] / mCurrentSize == mCenter[1]
                        && mSum[2] / mCurrentSize == mCenter[2];
            } else {
                return false;
            }
        }

        /**
         * Moves the centroid to the integer mean of this round's points and records their count as
         * the weight. A cluster that got no points keeps its previous centroid and weight.
         */
        public void reComputeCentroid() {
            if (mCurrentSize > 0) {
                mCenter[0] = mSum[0] / mCurrentSize;
                mCenter[1] = mSum[1] / mCurrentSize;
                mCenter[2] = mSum[2] / mCurrentSize;
                mWeight = mCurrentSize;
                mCurrentSize = 0;
                mSum[0] = 0;
                mSum[1] = 0;
                mSum[2] = 0;
            }
        }

        public int getWeight() {
            return mWeight;
        }

        public int[] getCentroid() {
            return mCenter;
        }
    }
}
