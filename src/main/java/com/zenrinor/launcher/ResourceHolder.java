package com.zenrinor.launcher;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * attribute sets that views read from their layouts
 */
public class ResourceHolder {

    public static class StyleableIds {
        /**
         * halo colour, halo width, fill colour, frame colour, sweep start colour, sweep end colour,
         * ring colour: the indexes RadarView reads
         */
        public static final int[] RadarView = R.styleable.RadarView;
    }
}
