/*
 * Groups the format choices of a parsed media: VideosBean and AudiosBean each hold one format
 * note, and DataBean only contains the two.
 */
package com.brinevan.anyutube.entity;

/**
 * A parsed media's download choices: its video and audio formats.
 */
public class OriginDownloadData {
    /**
     * Has no fields of its own and only holds the two nested beans.
     */
    public static class DataBean {
        public static class VideosBean {
            private String formatNote;

            public VideosBean(String formatNote) {
                this.formatNote = formatNote;
            }

            public String getFormatNote() {
                return formatNote;
            }
        }

        public static class AudiosBean {
            private String formatNote;

            public AudiosBean(String formatNote) {
                this.formatNote = formatNote;
            }

            public String getFormatNote() {
                return formatNote;
            }
        }
    }
}
