package com.ixlarel.postermaker.utility;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/** Sets a GPUImage filter's strength from a 0-100 value (the canvases' blur). */
public class GPUImageFilterTools {
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** 0-100; for the gaussian blur, the blur size from 0 to 1. */
        public void adjust(int percentage) {
            // Only the gaussian blur is adjusted and other filters are left as they are; e.g. 40
            // gives blur size 0.4.
            if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(percentage / 100f);
            }
        }
    }
}
