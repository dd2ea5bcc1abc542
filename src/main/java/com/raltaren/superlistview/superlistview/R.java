package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class attr {
        public static final int supergv__columns                    = 0x7f010162;
        public static final int supergv__verticalSpacing            = 0x7f010163;
        public static final int supergv__horizontalSpacing          = 0x7f010164;

        public static final int superlv__listSelector               = 0x7f010165;
        public static final int superlv__empty                      = 0x7f010166;
        public static final int superlv__moreProgress               = 0x7f010167;
        public static final int superlv__progress                   = 0x7f010168;
        public static final int superlv__listDivider                = 0x7f010169;
        public static final int superlv__listDividerHeight          = 0x7f01016a;
        public static final int superlv__listClipToPadding          = 0x7f01016b;
        public static final int superlv__listPadding                = 0x7f01016c;
        public static final int superlv__listPaddingTop             = 0x7f01016d;
        public static final int superlv__listPaddingBottom          = 0x7f01016e;
        public static final int superlv__listPaddingLeft            = 0x7f01016f;
        public static final int superlv__listPaddingRight           = 0x7f010170;
        public static final int superlv__scrollbarStyle             = 0x7f010171;
        public static final int superlv_mainLayoutID                = 0x7f010172;
    }

    public static final class styleable {
        public static final int[] supergridview                     = new int[]{
                R.attr.supergv__columns,
                R.attr.supergv__verticalSpacing,
                R.attr.supergv__horizontalSpacing};
        public static final int supergridview_supergv__columns           = 0;
        public static final int supergridview_supergv__verticalSpacing   = 1;
        public static final int supergridview_supergv__horizontalSpacing = 2;

        public static final int[] superlistview                     = new int[]{
                R.attr.superlv__listSelector,
                R.attr.superlv__empty,

                R.attr.superlv__moreProgress,
                R.attr.superlv__progress,

                R.attr.superlv__listDivider,
                R.attr.superlv__listDividerHeight,
                R.attr.superlv__listClipToPadding,
                R.attr.superlv__listPadding,
                R.attr.superlv__listPaddingTop,
                R.attr.superlv__listPaddingBottom,
                R.attr.superlv__listPaddingLeft,
                R.attr.superlv__listPaddingRight,
                R.attr.superlv__scrollbarStyle,
                R.attr.superlv_mainLayoutID
        };

        public static final int superlistview_superlv__listSelector       = 0;
        public static final int superlistview_superlv__empty              = 1;

        public static final int superlistview_superlv__moreProgress       = 2;
        public static final int superlistview_superlv__progress           = 3;

        public static final int superlistview_superlv__listDivider        = 4;
        public static final int superlistview_superlv__listDividerHeight  = 5;
        public static final int superlistview_superlv__listClipToPadding  = 6;
        public static final int superlistview_superlv__listPadding        = 7;
        public static final int superlistview_superlv__listPaddingTop     = 8;
        public static final int superlistview_superlv__listPaddingBottom  = 9;
        public static final int superlistview_superlv__listPaddingLeft    = 10;
        public static final int superlistview_superlv__listPaddingRight   = 11;
        public static final int superlistview_superlv__scrollbarStyle     = 12;
        public static final int superlistview_superlv_mainLayoutID        = 13;
    }

    public static final class drawable {
        public static final int ic_launcher             = 0x7f02007e;
    }

    public static final class string {
        public static final int app_name                = 0x7f07003a;
    }

    public static final class id {
        public static final int empty                   = 0x7f0d0129;
        public static final int ptr_layout              = 0x7f0d0128;
        public static final int more_progress          = 0x7f0d012a;

        public static final int insideInset             = 0x7f0d0056;
        public static final int insideOverlay           = 0x7f0d0057;
        public static final int outsideInset            = 0x7f0d0058;
        public static final int outsideOverlay          = 0x7f0d0059;
    }

    public static final class layout {
        public static final int view_more_progress      = 0x7f04004c;
        public static final int view_progress           = 0x7f04004d;
        public static final int view_progress_gridview  = 0x7f04004e;
        public static final int view_progress_listview  = 0x7f04004f;
    }
}
