/*
 * Derives the image sizes a template directory needs. Model types 1, 2 and 3 get fixed presets,
 * and any other type gets sizes from the Lottie data.json in that directory. loadLottieSizes also
 * reports a canvas size taken from the composition bounds and converted from pixels to dp.
 * loadSizeList orders the sizes by indexes that SourceInfoLoader reads from sourceInfo.json. Both
 * methods parse synchronously and print any failure instead of throwing, returning whatever was
 * collected up to that point.
 */
package com.rentevo.mvlibrary.newmv;

import android.content.Context;

import androidx.annotation.Keep;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.rentevo.mvlibrary.model.SourceInfo;
import com.rentevo.mvlibrary.util.SourceInfoLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LottieUtils {

    /**
     * Types 1, 2 and 3 all give a 544 by 960 canvas plus one size of the same dimensions; only the
     * parsed canvas goes through pxToDp, while asset sizes are kept as stored.
     */
    public SizeResult loadLottieSizes(Context context, int modelType, String lottieDir) {
        List<Size> result = new ArrayList<>();
        Size canvas = null;

        switch (modelType) {
            case 3:
            case 1:
                canvas = new Size(544, 960);
                result.add(new Size(544, 960));
                break;

            case 2:
                canvas = new Size(544, 960);
                result.add(new Size(544, 960));
                break;

            // The canvas stays null when data.json cannot be opened or parsed, so getCanvasSize
            // can return null for these types.
            default:
                canvas = null;
                try {
                    Map<String, LottieImageAsset> maps = null;
                    LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(lottieDir + File.separator +
                            "data.json"), lottieDir + File.separator + "data.json").getValue();
                    if (composition != null) {
                        maps = composition.getImages();
                        int width = pxToDp(context, composition.getBounds().right - composition.getBounds().left);
                        int height = pxToDp(context, composition.getBounds().bottom - composition.getBounds().top);
                        canvas = new Size(width, height);
                    }

                    // The sizes follow the iteration order of the image map and are not sorted
                    // here.
                    if (maps != null) {
                        for (LottieImageAsset value : maps.values()) {
                            int width = value.getWidth();
                            int height = value.getHeight();
                            Size size = new Size(width, height);
                            result.add(size);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return new SizeResult(result, canvas);
    }

    /**
     * The presets here are 540 by 960 and no canvas is reported; other types get asset sizes
     * ordered by sourceInfo indexes.
     */
    public List<Size> loadSizeList(int modelType, String lottieDir) {
        List<Size> result = new ArrayList<>();
        switch (modelType) {
            case 3:
            case 1:
                result.add(new Size(540, 960));
                break;

            case 2:
                result.add(new Size(540, 960));
                break;

            default:
                // A missing or unparsable sourceInfo.json makes the loader return null, which
                // leaves every index at 0.
                Map<String, Integer> sourceIndexMap = null;
                SourceInfo sourceInfo = SourceInfoLoader.loadSourceInfo(lottieDir + File.separator
                        + "sourceInfo.json");
                if (sourceInfo != null) {
                    sourceIndexMap = sourceInfo.sourceIndex;
                }

                Map<String, LottieImageAsset> maps = null;
                FileInputStream is = null;
                try {
                    is = new FileInputStream(lottieDir + File.separator + "data.json");
                    LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(is, lottieDir + File.separator + "data.json").getValue();
                    if (composition != null) {
                        maps = composition.getImages();
                    }

                    if (maps != null) {
                        for (LottieImageAsset value : maps.values()) {
                            Size size = new Size(value.getWidth(), value.getHeight());
                            if (sourceIndexMap != null) {
                                // Assets are matched by file name; a name missing from sourceIndex
                                // keeps index 0 and sorts before any positive index.
                                Integer index = sourceIndexMap.get(value.getFileName());
                                if (index != null) {
                                    size.setIndex(index);
                                }
                            }
                            result.add(size);
                        }
                        // Collections.sort is stable, so assets that share an index keep the map's
                        // iteration order.
                        Collections.sort(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Divides by the display density and truncates; 1080 px and 1081 px at density 3.0 both give
     * 360.
     */
    private int pxToDp(Context context, int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value / density);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LottieUtils; ordering uses the
     * index alone, so sizes that share an index compare as equal.
     */
    @Keep
    public class Size implements Comparable<Size> {
        int width;
        int height;

        int index;


        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int compareTo(Size o) {
            return index - o.index;
        }
    }


    /**
     * Pairs the size list with a canvas size that is null when data.json fails to load.
     */
    public class SizeResult {
        List<Size> sizes;
        Size canvasSize;

        public SizeResult(List<Size> sizes, Size canvasSize) {
            this.sizes = sizes;
            this.canvasSize = canvasSize;
        }


        public Size getCanvasSize() {
            return canvasSize;
        }
    }
}
