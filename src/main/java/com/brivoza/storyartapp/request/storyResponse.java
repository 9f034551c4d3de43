/*
 * Gson model of the poster endpoint's response. The JSON key posterList appears at two levels: at
 * the top it holds categories (PosterList), and inside each category it holds posters
 * (PosterList_). Missing keys leave their fields null.
 */
package com.brivoza.storyartapp.request;

import java.util.List;

/**
 * The poster server's list of story categories.
 */
public class storyResponse {
    private List<PosterList> posterList;

    public List<PosterList> getPosterList() {
        return posterList;
    }

    /**
     * One category and its posters.
     */
    public static class PosterList {
        private String posterCategoryName;
        /**
         * Same JSON key as the outer field, but it holds posters rather than categories.
         */
        private List<PosterList_> posterList;

        public String getPosterCategoryName() {
            return posterCategoryName;
        }

        public List<PosterList_> getPosterList() {
            return posterList;
        }
    }

    /**
     * One poster: its half-size image and its full image.
     */
    public static class PosterList_ {
        private String halfImgURL;
        private String fullImgURL;

        public String getHalfImgURL() {
            return halfImgURL;
        }

        public String getFullImgURL() {
            return fullImgURL;
        }
    }
}
