/*
 * Gson model of the sticker endpoint's response: a list of categories, each with an id and a list
 * of stickers that hold one image URL. Gson fills the fields from JSON keys of the same names, and
 * any missing key leaves its field null.
 */
package com.brivoza.storyartapp.request;

import java.util.List;

/**
 * The poster server's stickers, by category.
 */
public class stickercatresponse {
    private List<CategoryWiseStickerList> categoryWiseStickerList;

    public List<CategoryWiseStickerList> getCategoryWiseStickerList() {
        return categoryWiseStickerList;
    }

    public static class CategoryWiseStickerList {
        private String categoryId;
        /**
         * Null when the key is absent, and ArrayList.addAll on null throws, so callers feeding
         * stickers_adaptor depend on it being present.
         */
        private List<StickerList> stickerList;

        public String getCategoryId() {
            return categoryId;
        }

        public List<StickerList> getStickerList() {
            return stickerList;
        }

        /**
         * One sticker's image.
         */
        public static class StickerList {
            private String stickerImgURL;

            public String getStickerImgURL() {
                return stickerImgURL;
            }
        }
    }
}
