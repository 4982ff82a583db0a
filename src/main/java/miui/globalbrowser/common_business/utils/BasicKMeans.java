/*
 * Picks one representative opaque color from a bitmap by k-means clustering of its RGB values.
 * getColor seeds up to four clusters from pixels that getSample picks on a fixed grid. It then
 * assigns every non-transparent pixel to its nearest centroid and recomputes the means until they
 * stop moving or a pass or time cap is hit. It returns the heaviest cluster whose color is neither
 * too dark nor too light. A null bitmap, or one that yields no usable seed, falls back to a random
 * palette color.
 */
package miui.globalbrowser.common_business.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class BasicKMeans {

    /**
     * Wall-clock cap in milliseconds for the clustering loop; it is checked only before each pass,
     * so the last pass can run past it.
     */
    private final long MAX_CAL_TIME = 100;
    /**
     * Static counter that drives getSample: all instances share it and each constructor resets it,
     * so the seed positions depend on how many samples were taken since the last construction.
     */
    private static int mCalls = 0;

    public BasicKMeans() {
        mCalls = 0;
    }

    public int getColor(Bitmap bitmap) {
        if (bitmap == null) {
            return ColorUtil.getRandomColor();
        }
        int index;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Vector<KMeanCluster> clusters = new Vector<KMeanCluster>();

        //TODO:根据图片大小调整聚类数目
        for (int i = 0; i < 4; i++) {
            KMeanCluster cluster = new KMeanCluster();
            clusters.add(cluster);
        }

        //采样，选取代表颜色
        for (int i = 0; i < clusters.size(); i++) {
            int retry = 0;
            boolean allInCluster = false;
            while (retry < 10) {
                // The index is decoded row-major. For example, with width 4 and height 3, seed
                // 7 gives x=3 and y=1, and the modulo keeps it inside the bitmap.
                int seed = getSample(width, height) % (width * height);
                int x = seed % width;
                int y = seed / width;
                int t, r, g, b;
                t = Color.alpha(bitmap.getPixel(x, y));
                r = Color.red(bitmap.getPixel(x, y));
                g = Color.green(bitmap.getPixel(x, y));
                b = Color.blue(bitmap.getPixel(x, y));
                // A pixel becomes a seed only if it is non-transparent and differs from every
                // centroid. Unseeded clusters still sit at (0,0,0), so pure black can never be a
                // seed. allInCluster ends true only on success, because the loop breaks right
                // after setting a seed.
                if (t != 0) {
                    for (KMeanCluster cluster : clusters) {
                        allInCluster = cluster.isAtCentroid(r, g, b) ? false : true;
                        if (!allInCluster) {
                            break;
                        }
                    }
                    if (allInCluster) {
                        KMeanCluster _cluster = clusters.get(i);
                        _cluster.setCentroid(r, g, b);
                        break;
                    }
                }
                retry++;
            }
            //如果10次采样都没有找到合适的点的就删除这个聚类
            if (!allInCluster) {
                // Decrementing i keeps the next cluster from being skipped, since remove shifts it
                // into slot i.
                clusters.remove(i);
                i--;
            }
        }

        if (clusters.isEmpty()) {
            //TODO:bitmap加载错误
            return ColorUtil.getRandomColor();
        }

        //开始k-means算法分类
        final int kMeansMaxTime = 50;
        int currentTime = 0;
        //定义一个最大时限，如果超了就交差
        long startTime = System.currentTimeMillis();
        boolean converge = false;
        while (currentTime < kMeansMaxTime && !converge && (System.currentTimeMillis() - startTime) <= MAX_CAL_TIME) {
            // This pass walks the pixels column by column, unlike the row-major seed decode. For
            // width 4 and height 3, i = 7 gives x = 2 and y = 1, and every pixel is visited
            // exactly once.
            for (int i = 0; i < width * height; i++) {
                int x = i / height;
                int y = i % height;
                int t, r, g, b;
                t = Color.alpha(bitmap.getPixel(x, y));
                r = Color.red(bitmap.getPixel(x, y));
                g = Color.green(bitmap.getPixel(x, y));
                b = Color.blue(bitmap.getPixel(x, y));
                if (t != 0) {
                    // The truncated Euclidean distance is at most about 441, so some cluster
                    // always beats the start value; ties go to the lower index because the test is
                    // strict.
                    int min_dist = Integer.MAX_VALUE;
                    int dist;
                    int clusterIndex = -1;
                    for (int j = 0; j < clusters.size(); j++) {
                        dist = clusters.get(j).getDistance(r, g, b);
                        if (dist < min_dist) {
                            min_dist = dist;
                            clusterIndex = j;
                        }
                    }
                    clusters.get(clusterIndex).addPoint(r, g, b);
                }
            }

            //compare old centroid with new centroid && recompute centroid
            converge = true;
            // Each cluster is compared before it is recomputed, because reComputeCentroid
            // overwrites the centroid and clears the sums. A cluster that drew no pixels reports
            // false, so the loop then ends only on the pass or time cap.
            for (int j = 0; j < clusters.size(); j++) {
                converge &= clusters.get(j).compareCentriond();
                clusters.get(j).reComputeCentroid();
            }
            currentTime++;
        }

        //将聚类按权重降序排序，选出权重最大且颜色合适的颜色作为代表颜色
        Collections.sort(clusters, new Comparator<KMeanCluster>() {
            @Override
            public int compare(KMeanCluster lhs, KMeanCluster rhs) {
                // Sorts by weight, largest first; the subtraction cannot overflow because weights
                // are non-negative pixel counts.
                return rhs.getWeight() - lhs.getWeight();
            }
        });

        //颜色不能太深或者太浅
        index = 0;
        // Takes the heaviest cluster whose channel sum lies strictly between 100 and 665 (the
        // maximum is 765). For example, (250,250,250) sums to 750 and is skipped. If no cluster
        // qualifies, index stays 0, the heaviest.
        for (int i = 0; i < clusters.size(); i++) {
            int _max = 665;
            int _min = 100;
            int _weight = clusters.get(i).getCentroid()[0] + clusters.get(i).getCentroid()[1] + clusters.get(i).getCentroid()[2];
            if (_weight < _max && _weight > _min) {
                index = i;
                break;
            }
        }

        return Color.argb(0xff, clusters.get(index).getCentroid()[0], clusters.get(index).getCentroid()[1], clusters.get(index).getCentroid()[2]);
    }

    /**
     * Holds the centroid, the sums and pixel count of the current pass, and a weight equal to the
     * pixel count of the last pass that gave it any pixels.
     */
    class KMeanCluster {
        private int mCurrentSize = 0;
        private int mWeight = 0;
        private int[] mSum = new int[3];
        private int[] mCenter = new int[3];

        public KMeanCluster() {
            reset();
        }

        private void reset() {
            mCenter[0] = 0;
            mCenter[1] = 0;
            mCenter[2] = 0;
            mSum[0] = 0;
            mSum[1] = 0;
            mSum[2] = 0;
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

        public int getDistance(int r, int g, int b) {
            return (int) Math.sqrt((mCenter[0] - r) * (mCenter[0] - r) + (mCenter[1] - g) * (mCenter[1] - g) + (mCenter[2] - b) * (mCenter[2] - b));
        }

        public void addPoint(int r, int g, int b) {
            mSum[0] += r;
            mSum[1] += g;
            mSum[2] += b;
            mCurrentSize++;
        }

        /**
         * True only when the cluster got pixels this pass and their integer mean equals the
         * current centroid exactly.
         */
        public boolean compareCentriond() {
            if (mCurrentSize > 0) {
                return (mSum[0] / mCurrentSize == mCenter[0] && mSum[1] / mCurrentSize == mCenter[1] && mSum[2] / mCurrentSize == mCenter[2]) ? true : false;
            }
            return false;
        }

        /**
         * An empty cluster keeps its old centroid and weight; otherwise the mean becomes the
         * centroid and the sums are cleared for the next pass.
         */
        public void reComputeCentroid() {
            if (mCurrentSize > 0) {
                mCenter[0] = mSum[0] / mCurrentSize;
                mCenter[1] = mSum[1] / mCurrentSize;
                mCenter[2] = mSum[2] / mCurrentSize;
                mWeight = mCurrentSize;
                //new r/g/b sum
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

    /**
     * Walks a 4x4 grid of row-major indices: mCalls % 4 sets the row step and mCalls / 4 the
     * column step. For a 100x100 bitmap the step is 24, so call 0 gives 101 (x 1, y 1), call 1
     * gives 2501 (x 1, y 25) and call 4 gives 125 (x 25, y 1). The modulo wraps indices that run
     * past the end.
     */
    private int getSample(int width, int height) {
        int sample = 0;
        sample = 1 + (mCalls / 4) * ((width - 2) / 4) + (1 + (mCalls % 4) * ((height - 2) / 4)) * width;
        ++mCalls;
        return sample % (width * height);
    }

}
