package android.support.v7.e;

public final class a_2 {
    public static final class b {
        public static final int item_touch_helper_previous_elevation = 2131820562;

    }

    public static final class a_3 {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362060;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131362061;
        public static final int item_touch_helper_swipe_escape_velocity = 2131362062;

    }

    public static final class c {
        /**
         * Each RecyclerView_* constant below is a position in this array, so reordering or
         * inserting entries changes which value each constant selects.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772317, 2130772318, 2130772319, 2130772320};
        /**
         * For example, layoutManager = 2 picks the third entry and stackFromEnd = 5 picks the last
         * of six.
         */
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;

    }
}
